/*
 * Drives MainActivity through its two Flutter method channels, cardChannel and dalratixChannel, as
 * the Dart side would, under Robolectric. start turns on the NFC features and builds the activity.
 * It also registers handlers on both channels that record each callback the app makes into calls
 * and acknowledge it. call sends one method and idles the main looper, so the reply is known when
 * it returns. Activities the app starts for a result, such as the wallet screen and the document
 * capture, are run by answerWallet and capture. Their results go back through receiveResult, and
 * tests then compare calls. Network-backed tests start a local server and shut it down in finally.
 */
package com.quavalio

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import android.nfc.cardemulation.CardEmulation
import android.os.Looper
import com.dalratix.docv.capturesdk.core.external.camera.impl.DeviceCameraController
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import com.dalratix.docv.standin.DocVBackend
import com.dalratix.idplus.devicerisk.server.DeviceRiskStandInServer
import com.google.android.gms.tapandpay.WalletScreenActivity
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCardEmulation
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    /**
     * Each entry has the form "method arguments", for example "createWalletSuccess true", and
     * tests compare whole lists of them.
     */
    private val calls = mutableListOf<String>()
    /**
     * The lastFourDigits value 1234 is what listTokens and isTokenized report after this card is
     * added.
     */
    private val push = """{"cardholderName":"Jane Doe","lastFourDigits":"1234","addressOne":"1 Main St","addressTwo":"",
        "locality":"Springfield","adminArea":"IL","phoneNumber":"555","postalCode":"62701","countryCode":"US","opaquePaymentCard":"x"}"""

    @Before
    fun start() {
        // Set before buildActivity, so both features are in place when the activity is created.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            setSystemFeature(PackageManager.FEATURE_NFC, true)
            setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (name in listOf("cardChannel", "dalratixChannel")) {
            // Every callback reaching this handler is recorded and answered with success(null), so
            // the app never waits on a reply.
            MethodChannel(activity.flutterEngine!!.dartExecutor.dartMessenger, name).setMethodCallHandler { call, result ->
                calls += "${call.method} ${call.arguments}"
                result.success(null)
            }
        }
    }

    private fun call(channel: String, method: String, argument: Any? = null): String {
        // Stays "pending" if no result arrives while the looper is idled.
        var reply = "pending"
        MethodChannel(activity.flutterEngine!!.dartExecutor.dartMessenger, channel).invokeMethod(method, argument, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode $errorMessage" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        // Runs the queued main-thread work, so the Result callback has fired before the reply is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    private fun card(method: String, argument: Any? = null) = call("cardChannel", method, argument)

    /** Runs the main looper in step with real time until the app has called back, or 30 seconds have passed. */
    private fun awaitCallback(done: () -> Boolean = { calls.isNotEmpty() }) {
        // Uploads and captures run on real threads, so the loop sleeps 10 ms of real time and
        // advances the looper by the same amount; on timeout it returns without failing, and the
        // assertion after it reports the problem.
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /**
     * The config travels as one JSON string; omitLocation is the string "true", and a successful
     * configure answers "success true".
     */
    private fun configure(sdkKey: String, host: String, docvHost: String? = null) = assertEquals("success true", call("dalratixChannel",
        "dalratixConfig", JSONObject(mapOf("sdkKey" to sdkKey, "omitLocation" to "true", "fingerprintEndpointHost" to host,
            "flagEndpointHost" to host, "docvEndpointHost" to docvHost)).toString()))

    /** Starts the document capture the app asked for, as Android would, and hands its result back. */
    private fun capture() {
        // Takes the start the activity recorded; the same intent is later passed to receiveResult
        // so the result matches its request.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        val capture = Robolectric.buildActivity(OrchestratorActivity::class.java, started).setup().get()
        // The capture activity finishes on its own after talking to the backend, which happens off
        // the main thread.
        awaitCallback { capture.isFinishing }
        shadowOf(activity).receiveResult(started, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
    }

    /** Answers the wallet screen the app opened, as its user would. */
    private fun answerWallet(accept: Boolean) {
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(WalletScreenActivity::class.java, started).setup().get()
        (if (accept) screen.acceptButton else screen.cancelButton).performClick()
        shadowOf(activity).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // Lets the app's callback into Dart run before the caller asserts on calls.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun createWalletGivesTheActiveWalletId() {
        // Without a wallet, getActiveWalletId answers error 15002.
        assertEquals("error 15002 15002: No active wallet", card("getActiveWalletId"))
        // createWallet replies "success null" at once; the outcome arrives later as
        // createWalletSuccess, once the wallet screen is answered.
        assertEquals("success null", card("createWallet"))
        answerWallet(true)
        assertEquals(listOf("createWalletSuccess true"), calls)
        assertNotEquals("success null", card("getActiveWalletId"))
    }

    @Test
    fun getHardwareIdIsStable() {
        val id = card("getHardwareId")
        // The prefix "success " is 8 characters, so this requires an id longer than 8 characters.
        assert(id.length > "success ".length + 8)
        assertEquals(id, card("getHardwareId"))
    }

    @Test
    fun pushTokenizeAddsACardThatIsListedAndFound() {
        assertEquals("success null", card("pushTokenize", push))
        answerWallet(true)
        assertEquals(listOf("pushTokenizeSuccess true"), calls)
        // The reply is a JSON array after the "success " prefix; its first token has exactly 8
        // keys.
        val token = JSONArray(card("listTokens").removePrefix("success ")).getJSONObject(0)
        assertEquals(8, token.length())
        assertEquals("1234", token.getString("fpanLastFour"))
        assertEquals(true, token.getBoolean("isDefaultToken"))
        assertEquals("success true", card("isTokenized", """{"lastFourDigits":"1234"}"""))
        assertEquals("success false", card("isTokenized", """{"lastFourDigits":"9999"}"""))
    }

    @Test
    fun tokenizeReportsTheUsersAnswer() {
        // tokenize takes the last four digits as a plain string; the first attempt is declined and
        // the second accepted.
        assertEquals("success null", card("tokenize", "5678"))
        answerWallet(false)
        card("tokenize", "5678")
        answerWallet(true)
        assertEquals(listOf("tokenizeSuccess false", "tokenizeSuccess true"), calls)
        assertEquals("success true", card("isTokenized", """{"lastFourDigits":"5678"}"""))
    }

    @Test
    fun withoutAWalletTokensAreNeitherListedNorFound() {
        // Listing and lookup fail with different codes, 13 and 15002, when there is no wallet.
        assertEquals("error 13 Could not retrieve all tokens in wallet", card("listTokens"))
        assertEquals("error 15002 15002: No active wallet", card("isTokenized", """{"lastFourDigits":"1234"}"""))
    }

    @Test
    fun setGooglePayAsDefaultOpensTheSystemScreen() {
        // Before the change, the app is not the default payment service, and the setter answers
        // true once it has opened the system screen.
        assertEquals("success false", card("getGooglePayAsDefault"))
        assertEquals("success true", card("setGooglePayAsDefault"))
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CardEmulation.ACTION_CHANGE_DEFAULT, started.action)
        // Plays the system screen: it makes the component and category from the intent's extras
        // the default, then returns RESULT_OK with no data.
        ShadowCardEmulation.setDefaultServiceForCategory(
            started.getParcelableExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, ComponentName::class.java),
            started.getStringExtra(CardEmulation.EXTRA_CATEGORY))
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null)
        assertEquals("success true", card("getGooglePayAsDefault"))
        // This flow answers only through the channel replies and makes no callback into Dart.
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun unknownMethodsAreNotImplemented() {
        assertEquals("notImplemented", card("removeToken"))
        assertEquals("notImplemented", call("dalratixChannel", "removeToken"))
    }

    @Test
    fun otherResultCodesAreFailuresWithTheirStatusText() {
        // Request codes 0, 1 and 2 with result code 8 come back, in that order, as createWallet,
        // pushTokenize and tokenize failures with message INTERNAL_ERROR; code 42 is unknown and,
        // even with RESULT_OK, gives a pushTokenizeFailure with code 10.
        for (code in 0..2) shadowOf(activity).callOnActivityResult(code, 8, null)
        shadowOf(activity).callOnActivityResult(42, Activity.RESULT_OK, null)
        val failure = """{"code":"8","message":"INTERNAL_ERROR"}"""
        assertEquals(listOf("createWalletFailure $failure", "pushTokenizeFailure $failure", "tokenizeFailure $failure",
            """pushTokenizeFailure {"code":"10","message":"Unknown Activity Request Code: null."}"""), calls)
    }

    @Test
    fun dalratixFingerprintReportsTheSessionOfItsUpload() {
        // The server expects the key "demo-key"; configuring with the same key lets the upload
        // succeed.
        val server = DeviceRiskStandInServer("demo-key").start()
        try {
            configure("demo-key", server.baseUrl)
            // The call only starts the work; the result arrives later as a
            // dalratixFingerprintSuccess callback.
            assertEquals("success true", call("dalratixChannel", "dalratixFingerprint"))
            awaitCallback()
            val reply = JSONObject(calls.single().removePrefix("dalratixFingerprintSuccess "))
            // The deviceSessionID given to Dart is the session token of the single upload the
            // server received.
            assertEquals(server.uploads.single().sessionToken, reply.getString("deviceSessionID"))
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun dalratixFingerprintReportsAFailedUpload() {
        val server = DeviceRiskStandInServer("demo-key").start()
        try {
            // A key the server does not expect makes the upload fail, and the app reports
            // errorType dataUploadError.
            configure("other-key", server.baseUrl)
            call("dalratixChannel", "dalratixFingerprint")
            awaitCallback()
            val reply = JSONObject(calls.single().removePrefix("dalratixFingerprintError "))
            assertEquals("dataUploadError", reply.getString("errorType"))
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun dalratixDocVReportsTheCapturedDocument() {
        val backend = DocVBackend().start()
        try {
            // Points the camera controller at an image file; the property is cleared in finally so
            // later tests start without it.
            System.setProperty(DeviceCameraController.IMAGE_PROPERTY, File("examples/card.png").absolutePath)
            // The fingerprint host is empty because only document capture runs here.
            configure("demo-key", "", backend.baseUrl)
            assertEquals("success true", call("dalratixChannel", "dalratixDocV"))
            capture()
            val session = backend.sessions().single()
            val reply = JSONObject(calls.first().removePrefix("dalratixDocVSuccess "))
            // docUUID and sessionID in the reply must match the one session the backend recorded.
            assertEquals(session.documentUuid, reply.getString("docUUID"))
            assertEquals(session.id, reply.getString("sessionID"))
        } finally {
            System.clearProperty(DeviceCameraController.IMAGE_PROPERTY)
            backend.close()
        }
    }

    @Test
    fun dalratixDocVReportsAFailedCapture() {
        val backend = DocVBackend().start()
        try {
            // An empty SDK key makes the backend answer 401, which the app passes on with a null
            // sessionId.
            configure("", "", backend.baseUrl)
            call("dalratixChannel", "dalratixDocV")
            capture()
            assertEquals("""dalratixDocVError {"statusCode":"401","errorMessage":"Missing SDK key","sessionId":null}""", calls.first())
        } finally {
            backend.close()
        }
    }

    @Test
    fun aCaptureResultWithoutDataIsDropped() {
        configure("demo-key", "", "http://127.0.0.1:9/")
        call("dalratixChannel", "dalratixDocV")
        // A cancelled result with no data gives no dalratixDocV callback; the only call recorded
        // is the pushTokenizeFailure for an unknown request code.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("""pushTokenizeFailure {"code":"10","message":"Unknown Activity Request Code: null."}"""), calls)
    }

    @Test
    fun dalratixCallsNeedAWholeConfigFirst() {
        // Before dalratixConfig, fingerprinting fails with the message of the uninitialized
        // lateinit property; a config without omitLocation is refused with org.json's missing-key
        // message.
        assertEquals("error error lateinit property dalratixSigmaDevice has not been initialized",
            call("dalratixChannel", "dalratixFingerprint"))
        assertEquals("error error No value for omitLocation", call("dalratixChannel", "dalratixConfig", """{"sdkKey":"k"}"""))
    }
}
