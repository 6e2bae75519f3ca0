package com.dalratix.idplus.devicerisk.androidsdk

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.behavior.manager.DeviceBehaviorConfigManager
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorFlags
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixFingerPrintOptions
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixFingerprintResult
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixSigmaDeviceConfig
import com.dalratix.idplus.devicerisk.androidsdk.sensors.DalratixSigmaDevice
import com.dalratix.idplus.devicerisk.androidsdk.sharedPrefs.DalratixSharedPrefs
import com.dalratix.idplus.devicerisk.androidsdk.uilts.DalratixFingerPrintContext
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getIPAddress
import com.dalratix.idplus.devicerisk.server.DeviceRiskStandInServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DalratixSigmaDeviceTest {
    /**
     * Started as the instance is built, so each test gets its own server, and shut down in
     * tearDown.
     */
    private val server = DeviceRiskStandInServer("test-key").start()
    private lateinit var activity: FragmentActivity

    /** Records what reaches the program's callback. */
    private class Outcome : DalratixSigmaDevice.DataUploadCallback {
        /**
         * Volatile because the SDK calls back on other threads while the test thread polls these
         * fields.
         */
        @Volatile var result: DalratixFingerprintResult? = null
        @Volatile var error: Pair<DalratixSigmaDevice.DalratixSigmaDeviceError, String?>? = null
        override fun onError(error: DalratixSigmaDevice.DalratixSigmaDeviceError, errorMsg: String?) { this.error = error to errorMsg }
        override fun dataUploadFinished(uploadResult: DalratixFingerprintResult) { result = uploadResult }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without these capabilities the active network would report no transport, so setup makes
        // Wi-Fi the default connection.
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun fingerprint(options: DalratixFingerPrintOptions, host: String = server.baseUrl, key: String = "test-key"): Outcome {
        val outcome = Outcome()
        DalratixSigmaDevice().fingerPrint(DalratixSigmaDeviceConfig(key, false, false, host, server.baseUrl, activity), options, outcome)
        await { outcome.result != null || outcome.error != null }
        return outcome
    }

    /** Runs the main looper in 100 ms steps of its clock while the background work goes on. */
    private fun await(done: () -> Boolean) {
        // At most 20 seconds of real time. Each round moves the main looper's clock on by 100 ms
        // so that due posted work runs, then sleeps 20 ms for background threads.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // Checked again after the loop, so a timeout fails here with "timed out" rather than later
        // with a null.
        assertTrue("timed out", done())
    }

    @Test
    fun fingerprintUploadsTheDeviceAndReusesItsSessionId() {
        // Granting fine location and simulating a fix before fingerprinting is what makes the
        // location_* attributes appear.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.4; time = 1_000; verticalAccuracyMeters = 3f }
        shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)

        // Attributes are sent as strings: latitude 52.5 becomes "52.5" and vertical accuracy 3f
        // becomes "3.0".
        val first = fingerprint(DalratixFingerPrintOptions(false, DalratixFingerPrintContext.Login()))
        val token = first.result!!.deviceSessionID!!
        val upload = server.uploads.single()
        assertEquals(token, upload.sessionToken)
        assertTrue(upload.model.isConsenting!!)
        val attrs = upload.model.attributes!!
        assertEquals("login", attrs["context"])
        assertEquals("false", attrs["isReact"])
        assertEquals("", attrs["device_advertisingID"])
        assertTrue(attrs["durationOfCall"]!!.toLong() >= 0)
        assertEquals("Android", attrs["osName"])
        assertEquals("52.5", attrs["location_latitude"])
        assertEquals("3.0", attrs["location_verticalAccuracy"])
        assertTrue("accessibility_isBoldTextEnabled" in attrs && "timezone" in attrs && "network_vpnStatus" in attrs)
        // The session token is also kept in the "dalratix_pref" preferences, which is how the
        // second call below gets the same id.
        assertEquals(token, activity.getSharedPreferences("dalratix_pref", 0).getString("DalratixDeviceRiskUUID", null))

        val second = fingerprint(DalratixFingerPrintOptions(true, DalratixFingerPrintContext.Home()))
        assertEquals(token, second.result!!.deviceSessionID)
        assertEquals(token, server.uploads[1].model.sessionId)
        // The second call, whose options start with true, is expected to carry no location
        // attributes even though the fix is still there.
        assertTrue("location_latitude" !in server.uploads[1].model.attributes!!)
    }

    @Test
    @Config(qualifiers = "widecg-highdr")
    fun fingerprintReportsVpnHdrAndTheIpv4Address() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The VPN transport is added to the capabilities set up as Wi-Fi, so the network has both.
        shadowOf(cm.getNetworkCapabilities(cm.activeNetwork)).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        fingerprint(DalratixFingerPrintOptions(true))
        val attrs = server.uploads.single().model.attributes!!
        assertEquals("true", attrs["network_vpnStatus"])
        assertEquals("yes", attrs["accessibility_hdr"])
        // Compared with the SDK's own getIPAddress(true), not with a fixed address, because the
        // address depends on the host running the test.
        assertEquals(getIPAddress(true), attrs["network_ipAddress"])
    }

    @Test
    fun withoutAKeyTheDefaultFlagsAreCachedAndDelivered() {
        var delivered: BehaviorFlags? = null
        runBlocking { DeviceBehaviorConfigManager(activity, server.baseUrl, null).captureFlag { delivered = it } }
        // the flags are delivered just before they are stored
        await { delivered != null && DalratixSharedPrefs(activity).getFlag() != null }
        assertEquals(server.baseUrl, delivered!!.endpoint)
        assertEquals(server.baseUrl, DalratixSharedPrefs(activity).getFlag()!!.endpoint)
    }

    @Test
    fun uploadFailuresReachOnErrorAsDataUploadError() {
        val options = DalratixFingerPrintOptions(true)
        // an error status: its body text is the message
        val refused = fingerprint(options, key = "unknown-key").error!!
        assertEquals(DalratixSigmaDevice.DalratixSigmaDeviceError.DataUploadError to "Forbidden: unknown key", refused)
        // an error status with an empty body
        MockWebServer().use { bare ->
            bare.enqueue(MockResponse().setResponseCode(500))
            bare.start()
            val empty = fingerprint(options, host = bare.url("/").toString()).error!!
            assertEquals(DalratixSigmaDevice.DalratixSigmaDeviceError.DataUploadError to "Unknown error", empty)
        }
        // no connection to the host
        val unreachable = fingerprint(options, host = "http://127.0.0.1:1/").error!!
        assertEquals(DalratixSigmaDevice.DalratixSigmaDeviceError.DataUploadError, unreachable.first)
        assertTrue(unreachable.second!!.contains("127.0.0.1"))
        assertTrue(server.uploads.isEmpty())
    }

    @Test
    fun behaviouralBiometricsPostsTheUsersTouchesAndTypingUntilTheKeyIsRefused() {
        val field = EditText(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(field) })
        val outcome = Outcome()
        DalratixSigmaDevice().fingerPrint(
            DalratixSigmaDeviceConfig("test-key", false, true, server.baseUrl, server.baseUrl, activity),
            DalratixFingerPrintOptions(true), outcome
        )
        // Waits for both the fingerprint result and a first behaviour batch, so capture is known
        // to be running before input is sent.
        await { outcome.result != null && server.batches.isNotEmpty() }
        assertEquals(server.baseUrl, DalratixSharedPrefs(activity).getFlag()!!.endpoint)

        val t = SystemClock.uptimeMillis()
        // A down and an up event 50 ms apart at (40, 60), sent through the window callback as a
        // real tap would be.
        activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40f, 60f, 0))
        activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40f, 60f, 0))
        field.requestFocus()
        field.setText("hello")
        // Pointer and input-change events may come in different batches, so each kind is waited
        // for on its own.
        await { server.batches.any { it.behavior.sessionData!!.events.pointerEvents.isNotEmpty() } }
        await { server.batches.any { it.behavior.sessionData!!.events.inputChangeEvents.isNotEmpty() } }
        val touch = server.batches.first { it.behavior.sessionData!!.events.pointerEvents.isNotEmpty() }
        assertEquals("test-key", touch.key)
        // The batch's session id must equal the one the server links to the device session token
        // from the fingerprint result.
        assertEquals(server.sessionIdOf(outcome.result!!.deviceSessionID!!), touch.behavior.sessionId)

        // a failed upload (500) leaves capture running: the next batch still arrives
        server.failNextBatch = true
        // The server clears failNextBatch once it has failed a batch, so this wait means one batch
        // really got the 500.
        await { !server.failNextBatch }
        val afterFailure = server.batches.size
        await { server.batches.size > afterFailure }

        // a refused key stops capture: no batch comes once the key is known again
        server.knownKeys.remove("test-key")
        idle(3_000)
        server.knownKeys.add("test-key")
        val sent = server.batches.size
        idle(3_000)
        assertEquals(sent, server.batches.size)
    }

    /**
     * Like await but with no condition: it only turns the looper and sleeps for the given real
     * time.
     */
    private fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}
