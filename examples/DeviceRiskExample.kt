package examples

import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixFingerPrintOptions
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixFingerprintResult
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixSigmaDeviceConfig
import com.dalratix.idplus.devicerisk.androidsdk.sensors.DalratixSigmaDevice
import com.dalratix.idplus.devicerisk.androidsdk.uilts.DalratixFingerPrintContext
import com.dalratix.idplus.devicerisk.server.DeviceRiskStandInServer
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Device risk against its stand-in server on loopback, under Robolectric: fingerprints twice (printing each session
 * id and the upload the stand-in stored), then fingerprints with behavioural biometrics, types the text into a field,
 * taps the points (`x,y`) and prints each behaviour batch the stand-in received.
 * Arguments: <text> [x,y ...]
 */
object DeviceRiskExample {
    @JvmStatic
    fun main(args: Array<String>) {
        // Each point must be two unsigned decimals joined by a comma, such as `120,48.5`; signs,
        // spaces and exponents are rejected, and the program exits with status 2.
        if (args.isEmpty() || args.drop(1).any { !it.matches(Regex("\\d+(\\.\\d+)?,\\d+(\\.\\d+)?")) }) {
            System.err.println("usage: <text> [x,y ...]")
            exitProcess(2)
        }
        System.setProperty("devicerisk.example.text", args[0])
        System.setProperty("devicerisk.example.points", args.drop(1).joinToString(" "))
        runUnderRobolectric(Run::class.java)
    }

    @RunWith(RobolectricTestRunner::class)
    class Run {
        private val server = DeviceRiskStandInServer("demo-key").start()

        private fun step(millis: Long = 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
            Thread.sleep(20)
        }

        private fun await(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            // check throws IllegalStateException("timed out") once 20 seconds of wall time have
            // passed, no matter how much looper time has gone by.
            while (!done()) { check(System.currentTimeMillis() < end) { "timed out" }; step() }
        }

        private fun fingerprint(activity: FragmentActivity, behaviour: Boolean, context: DalratixFingerPrintContext) {
            // The callback sets these two captured variables, and await polls them until one is
            // non-null.
            var result: DalratixFingerprintResult? = null
            var failure: String? = null
            val callback = object : DalratixSigmaDevice.DataUploadCallback {
                override fun onError(error: DalratixSigmaDevice.DalratixSigmaDeviceError, errorMsg: String?) {
                    failure = "onError $error $errorMsg"
                }
                override fun dataUploadFinished(uploadResult: DalratixFingerprintResult) { result = uploadResult }
            }
            val config = DalratixSigmaDeviceConfig("demo-key", false, behaviour, server.baseUrl, server.baseUrl, activity)
            DalratixSigmaDevice().fingerPrint(config, DalratixFingerPrintOptions(true, context), callback)
            await { result != null || failure != null }
            // check evaluates its message only when failure is non-null, so failure!! cannot throw
            // here.
            check(failure == null) { failure!! }
            val token = result!!.deviceSessionID!!
            println("dataUploadFinished session ${token.take(20)}... (session_id ${server.sessionIdOf(token)})")
            // Takes the last stored upload to be this call's, since the fingerprint calls run
            // strictly one after another.
            val upload = server.uploads.last()
            val attrs = upload.model.attributes!!
            val named = upload.model.sessionId?.takeIf { it.isNotEmpty() }?.let { server.sessionIdOf(it) ?: it } ?: "none"
            println("  stored upload: key ${upload.key}, session named: $named, ${attrs.size} attributes, e.g. " +
                listOf("context", "osName", "timezone", "durationOfCall", "network_ipAddress").joinToString { "$it=${attrs[it]}" })
        }

        @Test
        fun run() {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val field = EditText(activity)
            activity.setContentView(LinearLayout(activity).apply { addView(field) })
            println("stand-in at ${server.baseUrl}")
            // The first two calls leave behaviour off; only the third turns it on, and input
            // starts only after at least one behaviour batch has arrived.
            fingerprint(activity, false, DalratixFingerPrintContext.Login())
            fingerprint(activity, false, DalratixFingerPrintContext.Home())
            fingerprint(activity, true, DalratixFingerPrintContext.Transaction())
            await { server.batches.isNotEmpty() }

            val window = activity.window.decorView
            val text = System.getProperty("devicerisk.example.text")
            val points = System.getProperty("devicerisk.example.points").split(" ").filter { it.isNotEmpty() }
            // Key events dispatched to the decor view reach the focused view, so the field must
            // hold focus before typing.
            field.requestFocus()
            val keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
            for (event in keys.getEvents(text.toCharArray())) {
                // changeTimeRepeat stamps each event with the current uptime, and the step after
                // every key-up spaces the presses 100 ms of looper time apart.
                window.dispatchKeyEvent(KeyEvent.changeTimeRepeat(event, SystemClock.uptimeMillis(), 0))
                if (event.action == KeyEvent.ACTION_UP) step()
            }
            for (point in points) {
                val (x, y) = point.split(",").map { it.toFloat() }
                // DOWN and UP share one down time, so they form a single gesture, with 50 ms of
                // looper time between them.
                val down = SystemClock.uptimeMillis()
                for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                    val finger = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_FINGER }
                    val coords = MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 0.8f }
                    window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1,
                        arrayOf(finger), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
                    step(50)
                }
            }
            // until the batches hold every tap and key press
            val got = { server.batches.map { it.behavior.sessionData!!.events } }
            // Each tap gives two pointer events, and each character gives at least a down and an
            // up key press; for text "ab" and one point, this waits for 2 pointer and 4 key events
            // in all batches.
            await { got().sumOf { it.pointerEvents.size } >= 2 * points.size && got().sumOf { it.keyPressEvents.size } >= 2 * text.length }
            println("field holds \"${field.text}\"; ${server.batches.size} behaviour batches:")
            server.batches.forEachIndexed { i, batch ->
                val events = batch.behavior.sessionData!!.events
                println("  batch ${i + 1}: key ${batch.key}, session_id ${batch.behavior.sessionId}, " +
                    "pointer [${events.pointerEvents.joinToString(" ") { "${it.type}(${it.offset.x},${it.offset.y})" }}], keys [" +
                    events.keyPressEvents.groupingBy { it.type }.eachCount().entries.joinToString { "${it.value} ${it.key}" } +
                    "], ${events.inputChangeEvents.size} input changes")
            }
            server.shutdown()
        }
    }
}
