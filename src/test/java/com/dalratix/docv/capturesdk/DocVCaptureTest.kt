/*
 * Runs the capture flow end to end under Robolectric. Each test points the camera controller at a
 * picture file through a system property and starts the capture activity with an intent from
 * getIntent. It then pumps the main looper until the activity finishes, and getResult passes the
 * result to a listener that records it. The backend is started before and closed after each test,
 * and the property is cleared, so no test sees another's picture or sessions. Assertions compare
 * the recorded results with what the backend stored.
 */
package com.dalratix.docv.capturesdk

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.dalratix.docv.capturesdk.api.DalratixDocVHelper
import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.utils.ResultListener
import com.dalratix.docv.capturesdk.common.utils.ScanError
import com.dalratix.docv.capturesdk.common.utils.ScannedData
import com.dalratix.docv.capturesdk.core.external.camera.impl.DeviceCameraController
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import com.dalratix.docv.standin.DocVBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The whole capture, from getIntent to getResult, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class DocVCaptureTest {
    private val backend = DocVBackend()
    /**
     * Holds ScannedData and ScanError objects in the order the listener got them, so a test can
     * check there was exactly one.
     */
    private val results = mutableListOf<Any>()
    private val listener = object : ResultListener {
        override fun onSuccess(scannedData: ScannedData) { results += scannedData }
        override fun onError(scanError: ScanError) { results += scanError }
    }

    @Before
    fun start() {
        backend.start()
    }

    @After
    fun stop() {
        backend.close()
        // Cleared so that a later test which sets no picture does not read this one.
        System.clearProperty(DeviceCameraController.IMAGE_PROPERTY)
    }

    private fun capture(sdkKey: String, card: Rect?): Pair<Int, Intent> {
        System.setProperty(DeviceCameraController.IMAGE_PROPERTY, Pictures.file(480, 640, card).path)
        val intent = DalratixDocVHelper.getIntent(RuntimeEnvironment.getApplication(), sdkKey, backend.baseUrl)
        val activity = Robolectric.buildActivity(OrchestratorActivity::class.java, intent).setup().get()
        // Waits up to 30 000 ms, idling the main looper every 10 ms so queued work runs while
        // other threads finish. The assertion below fails the test if the activity is still open.
        val deadline = System.currentTimeMillis() + 30_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("the capture did not finish", activity.isFinishing)
        val shadow = shadowOf(activity)
        DalratixDocVHelper.getResult(shadow.resultIntent, listener)
        return Pair(shadow.resultCode, shadow.resultIntent)
    }

    @Test
    fun documentPictureEndsWithTheStoredDocumentUuid() {
        val (resultCode, _) = capture("sdk-key", Rect(40, 200, 440, 450))
        val session = backend.sessions().single()
        assertEquals(Activity.RESULT_OK, resultCode)
        assertEquals(listOf(ScannedData(session.documentUuid, session.id)), results)
        assertEquals("license_front", session.uploads.single().documentType)
        assertTrue(session.uploads.single().bytes.isNotEmpty())
        assertEquals(listOf("DOCUMENTS_UPLOADED"), session.events)
    }

    @Test
    fun pictureWithoutDocumentEndsInError() {
        capture("sdk-key", null)
        val session = backend.sessions().single()
        val error = ResponseCode.DOCUMENT_NOT_DETECTED
        // The error carries the session id, so a session was opened even though nothing was
        // uploaded.
        assertEquals(listOf(ScanError(error.code, error.message, session.id)), results)
        assertTrue(session.uploads.isEmpty())
    }

    @Test
    fun backendErrorEndsInErrorWithItsMessage() {
        val (resultCode, _) = capture("", Rect(40, 200, 440, 450))
        assertEquals(Activity.RESULT_CANCELED, resultCode)
        // The backend's status and message reach the listener as they are, with no session id, and
        // backend.sessions() stays empty.
        assertEquals(listOf(ScanError(401, "Missing SDK key", null)), results)
        assertTrue(backend.sessions().isEmpty())
    }

    @Test
    fun resultWithoutDocumentIsAnUnknownError() {
        // An empty intent with no result in it is read as an unknown error without a session id.
        DalratixDocVHelper.getResult(Intent(), listener)
        val error = results.single() as ScanError
        assertEquals(ResponseCode.UNKNOWN_ERROR.code, error.statusCode)
        assertNull(error.sessionId)
    }
}
