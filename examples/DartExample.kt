package examples

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.cardemulation.CardEmulation
import android.os.Looper
import com.dalratix.docv.capturesdk.api.DalratixDocVHelper
import com.dalratix.docv.standin.DocVBackend
import com.dalratix.idplus.devicerisk.server.DeviceRiskStandInServer
import com.google.android.gms.tapandpay.WalletScreenActivity
import com.quavalio.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCardEmulation
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Starts MainActivity under Robolectric with the Flutter and TapAndPay stand-ins and the stand-in servers, then
 * plays Dart's part: reads `<channel> <method> [<argument>]`, `result OK|CANCELED|<int>`,
 * `localization <key> [<locale>]` and `resolveLocale <tag> [<tag>...]` lines from standard input, prints each reply
 * and every call the app makes back.
 */
object DartExample {
    @JvmStatic
    fun main(args: Array<String>) {
        // the SDK keys the device-risk server knows; a system property reaches Robolectric's sandbox
        System.setProperty("example.sdkKeys", args.joinToString(",").ifEmpty { "demo-key" })
        // The session runs as a JUnit test class so that RobolectricTestRunner can supply the
        // Android sandbox, and run reads back the property set above.
        runUnderRobolectric(Session::class.java)
    }

    @RunWith(RobolectricTestRunner::class)
    class Session {
        private lateinit var activity: MainActivity
        private lateinit var dart: BinaryMessenger
        private lateinit var captureComponent: ComponentName
        /**
         * Maps a name to a base URL in insertion order; handle replaces `$NAME` in each input line
         * with its URL, so a line can hand a server address to the app.
         */
        private val urls = LinkedHashMap<String, String>()
        /**
         * The intent of the last non-capture activity started for result; answer takes it and
         * clears it, so each screen is answered only once.
         */
        private var lastScreen: Intent? = null
        /**
         * The running capture activity with the intent that started it; while this is non-null,
         * the final loop in run keeps pumping until pump sees the activity finishing.
         */
        private var capture: Pair<Intent, ActivityController<out Activity>>? = null
        /**
         * The time pump last advanced the looper, so each pump idles it by exactly the real time
         * elapsed since then.
         */
        private var clock = System.nanoTime()
        /**
         * Updated by say; the final loop in run ends only after three seconds with no printed
         * line.
         */
        private var lastOutput = clock

        @Test
        fun run() {
            urls["DEVICE_RISK_URL"] = DeviceRiskStandInServer(*System.getProperty("example.sdkKeys").split(",").toTypedArray()).start().baseUrl
            urls["DOCV_URL"] = DocVBackend().start().baseUrl
            urls.forEach { (name, url) -> say("$name=$url") }
            // The features are set before the activity is built so that the app already sees them
            // during setup.
            shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
                setSystemFeature(PackageManager.FEATURE_NFC, true)
                setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
            }
            activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            dart = activity.flutterEngine!!.dartExecutor.dartMessenger
            // Asking the SDK for its intent only reveals which component it launches; pump
            // compares every started intent with this component to recognise the capture screen.
            captureComponent = DalratixDocVHelper.getIntent(activity, "", null).component!!
            // Each handler prints the call and replies success(null) at once, so no app call ever
            // waits on Dart.
            for (name in listOf("flutter/localization", "cardChannel", "dalratixChannel")) {
                MethodChannel(dart, name).setMethodCallHandler { call, result ->
                    say("$name ${call.method} ${call.arguments}")
                    result.success(null)
                }
            }
            val lines = LinkedBlockingQueue<String>()
            // readLine blocks, so it runs on a daemon thread that cannot keep the JVM alive;
            // generateSequence stops at the first null, which is end of input.
            val reader = thread(isDaemon = true) { generateSequence(::readLine).forEach(lines::put) }
            while (reader.isAlive || lines.isNotEmpty()) {
                // The 20 ms poll timeout keeps the looper pumped while no input arrives; blank
                // lines and lines starting with # are skipped.
                lines.poll(20, TimeUnit.MILLISECONDS)?.trim()?.takeIf { it.isNotEmpty() && !it.startsWith("#") }?.let(::handle)
                pump()
            }
            while (capture != null || System.nanoTime() - lastOutput < TimeUnit.SECONDS.toNanos(3)) {
                Thread.sleep(20)
                pump()
            }
        }

        private fun say(text: String) {
            println(text)
            lastOutput = System.nanoTime()
        }

        private fun handle(line: String) {
            // limit 3 keeps spaces inside the argument: `cardChannel setCard a b` splits into
            // cardChannel, setCard and "a b", and the argument is passed on as that one string.
            val words = urls.entries.fold(line) { text, (name, url) -> text.replace("$$name", url) }.split(" ", limit = 3)
            when (words[0]) {
                "result" -> answer(words.getOrNull(1) ?: "OK")
                "localization" -> call("flutter/localization", "Localization.getStringResource",
                    mapOf("key" to words.getOrNull(1), "locale" to words.getOrNull(2)))
                "resolveLocale" -> call("flutter/localization", "Localization.computePlatformResolvedLocale", line.split(Regex(" +")).drop(1))
                else -> if (words.size < 2) say("usage: <channel> <method> [<argument>]") else call(words[0], words[1], words.getOrNull(2))
            }
        }

        private fun call(channel: String, method: String, argument: Any?) {
            MethodChannel(dart, channel).invokeMethod(method, argument, object : MethodChannel.Result {
                override fun success(result: Any?) = say("success $result")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = say("error $errorCode $errorMessage")
                override fun notImplemented() = say("notImplemented")
            })
        }

        /** Answers the screen the app last opened for a result, as its user and Android would. */
        private fun answer(answer: String) {
            val screen = lastScreen ?: return say("no screen is open")
            lastScreen = null
            // Any other answer must be an integer; otherwise toInt throws NumberFormatException
            // out of run.
            var code = when (answer) {
                "OK" -> Activity.RESULT_OK
                "CANCELED" -> Activity.RESULT_CANCELED
                else -> answer.toInt()
            }
            var data: Intent? = null
            // With the Android constants RESULT_OK = -1 and RESULT_CANCELED = 0, only OK or a
            // number below -1 opens the wallet screen and clicks accept (for OK) or cancel, and
            // the result is whatever that screen then set. CANCELED and positive codes go back
            // unchanged with no data.
            if (screen.component?.className == WalletScreenActivity::class.java.name && code <= Activity.RESULT_OK) {
                val controller = Robolectric.buildActivity(WalletScreenActivity::class.java, screen).setup()
                val wallet = controller.get()
                (if (code == Activity.RESULT_OK) wallet.acceptButton else wallet.cancelButton).performClick()
                code = shadowOf(wallet).resultCode
                data = shadowOf(wallet).resultIntent
                controller.pause().stop().destroy()
            } else if (screen.action == CardEmulation.ACTION_CHANGE_DEFAULT && code == Activity.RESULT_OK) {
                // An accepted change-default request is recorded in the shadow as the category's
                // default service, so later default-service queries from the app see the change.
                ShadowCardEmulation.setDefaultServiceForCategory(
                    screen.getParcelableExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, ComponentName::class.java),
                    screen.getStringExtra(CardEmulation.EXTRA_CATEGORY))
            }
            // Delivers the result to MainActivity as if the started screen had returned it.
            shadowOf(activity).receiveResult(screen, code, data)
        }

        /** Runs the main looper in step with real time, starts the document capture and hands its result back. */
        private fun pump() {
            val now = System.nanoTime()
            // Robolectric's paused main looper only runs its queued work when it is idled, so this
            // runs everything due within the elapsed real time, including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock))
            clock = now
            while (true) {
                // Drains every intent started for result since the last pump, so a second start is
                // not lost; only the latest non-capture one stays in lastScreen.
                val started = shadowOf(activity).nextStartedActivityForResult ?: break
                if (started.intent.component == captureComponent) {
                    // The capture activity's class is only known by name from the SDK's intent,
                    // and buildActivity needs the class itself.
                    val type = Class.forName(captureComponent.className).asSubclass(Activity::class.java)
                    capture = started.intent to Robolectric.buildActivity(type, started.intent).setup()
                } else {
                    lastScreen = started.intent
                }
            }
            val (intent, controller) = capture ?: return
            // The capture screen ends itself by finishing; its result code and intent are read
            // from its shadow before it is destroyed and passed to MainActivity.
            if (controller.get().isFinishing) {
                capture = null
                val shadow = shadowOf(controller.get())
                controller.pause().stop().destroy()
                shadowOf(activity).receiveResult(intent, shadow.resultCode, shadow.resultIntent)
            }
        }
    }
}
