package com.dalratix.docv.capturesdk

import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.common.network.model.stepup.UpdateStatusRequest
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadEndRequest
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadImage
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadResult
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadStatus
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.upload.UpdateDocUploadStatusTask
import com.dalratix.docv.capturesdk.common.upload.UploadEndParams
import com.dalratix.docv.capturesdk.common.upload.UploadEndTask
import com.dalratix.docv.capturesdk.common.upload.UploadImageCoroutine
import com.dalratix.docv.capturesdk.common.upload.UploadListener
import com.dalratix.docv.capturesdk.common.upload.UploadApiOutcome
import com.dalratix.docv.capturesdk.common.upload.UploadTask
import com.dalratix.docv.capturesdk.common.utils.HeaderUtils
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import com.dalratix.docv.capturesdk.di.NetworkRepositoryImpl
import com.dalratix.docv.standin.DocVBackend
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The upload, status and upload-end tasks against the stand-in backend, with the session's headers. */
@RunWith(RobolectricTestRunner::class)
class UploadTasksTest {
    private val backend = DocVBackend()
    private val network = NetworkRepositoryImpl()
    /**
     * Set only in openSession and used as the consent that the backend accepts for uploads.
     */
    private lateinit var consentId: String
    private val text = "text/plain".toMediaType()

    /**
     * The order matters. The backend must be running before its baseUrl is used, the SDK key must
     * be stored before the primary header is built, and the session id must be set as step data so
     * later requests carry it.
     */
    @Before
    fun openSession() = runBlocking {
        backend.start()
        SessionManager.start("sdk-key")
        // The !! fails setup at once if session start gives no body.
        val data = network.getStepUpRepository(backend.baseUrl).api
            .startSession(HeaderUtils.getPrimaryHeader("sdk-key")).body()!!.data
        SessionManager.setStepData(data.sessionId)
        consentId = data.consentId
    }

    @After
    fun stop() = backend.close()

    /**
     * A getter, so it reads SessionManager afresh on every use and picks up whatever step data is
     * current.
     */
    private val headers get() = HeaderUtils.getPrimaryHeader(SessionManager.getPrimaryData()) +
        HeaderUtils.getStepHeader(SessionManager.getStepData())

    /**
     * Wraps UploadTask in UploadImageCoroutine and keeps whichever listener callback fires. The !!
     * needs one of them to have fired before execute returns. The image is returned too, because
     * tests check the status the task writes onto it.
     */
    private fun upload(consent: String): Pair<UploadImage, Any> = runBlocking {
        val image = UploadImage(MultipartBody.Part.createFormData("file", "d.jpg", byteArrayOf(1, 2, 3).toRequestBody()))
        var outcome: Any? = null
        val task = UploadTask(
            headers, "api/v1/documents/upload", "passport".toRequestBody(text), consent.toRequestBody(text),
            network.getUploadRepository(backend.baseUrl), image
        )
        UploadImageCoroutine(task, object : UploadListener {
            override fun onResult(uploadImage: UploadImage, uploadResult: UploadResult, responseCode: Int) { outcome = uploadResult }
            override fun onFailure(uploadImage: UploadImage, apiResponse: ApiResponse) { outcome = apiResponse }
        }).execute()
        Pair(image, outcome!!)
    }

    @Test
    fun uploadIsStoredWithItsDocumentType() {
        val (image, outcome) = upload(consentId)
        val stored = backend.sessions().single().uploads.single()
        assertEquals(stored.uuid, (outcome as UploadResult).uuid)
        assertEquals(stored.referenceId, outcome.referenceId)
        assertEquals("passport", stored.documentType)
        // After a successful upload the image is marked SUCCESS and its documentBody is expected
        // to be cleared.
        assertEquals(UploadStatus.SUCCESS, image.uploadStatus)
        assertNull(image.documentBody)
    }

    @Test
    fun refusedUploadReportsTheBackendsCodeAndMessage() {
        // A consent id that does not match the session's makes the backend refuse the upload.
        val (image, outcome) = upload("someone-else")
        outcome as ApiResponse
        // The backend's 403 shows up as both code and httpCode, together with its message text.
        assertEquals(listOf<Any>(ApiType.IMAGE_UPLOAD, 403, "Consent not given", 403), listOf(outcome.apiType, outcome.code, outcome.message, outcome.httpCode))
        assertEquals(UploadStatus.ERROR, image.uploadStatus)
        assertTrue(backend.sessions().single().uploads.isEmpty())
    }

    @Test
    fun uploadWithoutServerIsANetworkError() {
        // With the backend closed the connection fails, so the result is the SDK's NETWORK_ERROR
        // code with httpCode -1, as no HTTP reply exists.
        backend.close()
        val (image, outcome) = upload(consentId)
        assertEquals(ResponseCode.NETWORK_ERROR.code, (outcome as ApiResponse).code)
        assertEquals(-1, outcome.httpCode)
        assertEquals(UploadStatus.ERROR, image.uploadStatus)
    }

    @Test
    fun statusEventIsRecordedForTheSession() = runBlocking {
        // proceed is called straight from runBlocking and its ApiResponse is compared with the
        // event list that the backend stored for the session.
        val response = UpdateDocUploadStatusTask(network.getStepUpRepository(backend.baseUrl), UpdateStatusRequest("DOCUMENTS_UPLOADED")).proceed()
        assertEquals(ResponseCode.SUCCESS.code, response.code)
        assertEquals(listOf("DOCUMENTS_UPLOADED"), backend.sessions().single().events)
    }

    @Test
    fun statusForAnUnknownSessionFails() = runBlocking {
        // Only the step data is changed, so the request still carries the valid SDK key but names
        // a session the backend does not know.
        SessionManager.setStepData("no-such-session")
        val response = UpdateDocUploadStatusTask(network.getStepUpRepository(backend.baseUrl), UpdateStatusRequest("DOCUMENTS_UPLOADED")).proceed()
        assertEquals(ApiResponse(ApiType.UPLOAD_STATUS, 404, "Unknown session", 404, "Client Error"), response)
    }

    @Test
    fun uploadEndAnswersTheDocumentUuid() = runBlocking {
        // The reference id from a real upload is what upload-end accepts; the unknown "nope" below
        // gets a 400 failure.
        val reference = (upload(consentId).second as UploadResult).referenceId
        val outcome = UploadEndTask(UploadEndParams(network.getStepUpRepository(backend.baseUrl), this, UploadEndRequest(listOf(reference)))).proceed()
        assertEquals(backend.sessions().single().documentUuid, (outcome as UploadApiOutcome.UploadSuccess).data.data.docUUID)
        val unknown = UploadEndTask(UploadEndParams(network.getStepUpRepository(backend.baseUrl), this, UploadEndRequest(listOf("nope")))).proceed()
        assertEquals(400, (unknown as UploadApiOutcome.UploadApiFailure).apiResponse.code)
    }

    @Test
    fun requestsCarryTheSdkAndSessionHeadersAndUnreadableErrorsAreUnknown() = runBlocking {
        // Each request to MockWebServer is recorded, so the headers the task really sent can be
        // read back with takeRequest.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(500).setBody("<html>oops</html>"))
            val response = UpdateDocUploadStatusTask(network.getStepUpRepository(server.url("/").toString()), UpdateStatusRequest("E")).proceed()
            // Authorization comes from the primary data ("sdk-key") and X-Session-Id from the step
            // data stored in setup.
            val request = server.takeRequest()
            assertEquals("Bearer sdk-key", request.getHeader("Authorization"))
            assertEquals(SessionManager.getStepData(), request.getHeader("X-Session-Id"))
            assertEquals("native_android", request.getHeader("X-Dalratix-Client-Name"))
            assertEquals("ExampleSdk Android 4.3.0", request.getHeader("User-Agent"))
            assertEquals("application/json; charset=UTF-8", request.getHeader("content-type"))
            val unknown = ResponseCode.UNKNOWN_ERROR
            // The HTML body cannot be read as an error reply, so code and message fall back to
            // UNKNOWN_ERROR, while httpCode keeps the real 500 and its reason text.
            assertEquals(ApiResponse(ApiType.UPLOAD_STATUS, unknown.code, unknown.message, 500, "Server Error"), response)
        }
    }
}
