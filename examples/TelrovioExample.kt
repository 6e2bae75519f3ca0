/*
 * Drives the SDK inside a Robolectric test and prints the bundles it hands over. main checks the
 * arguments and passes them to the test class as system properties, and runUnderRobolectric then
 * ends the process. Capture.run sets up an activity, starts the SDK and a session, and replays key
 * or Compose text input and then the taps. After each step it calls advance, so that the main
 * looper's clock moves and the SDK's dispatch loopers are drained. The callback turns each
 * bundle's toString into one summary line plus one line per list element.
 */
package examples

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.textInputServiceFactory
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.PlatformTextInputService
import androidx.compose.ui.text.input.TextFieldValue
import io.telrovio.models.v2.Bundle2
import io.telrovio.sdk.TelrovioSdk
import io.telrovio.sdk.callback.BundleCallback
import io.telrovio.sdk.config.SdkConfig
import io.telrovio.sdk.model.Session
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Behaviour capture SDK (a library part), under Robolectric: starts the SDK on an activity holding a text field,
 * starts a session, types the text into the field (a key every 100 ms) and taps the points (window pixels), then
 * ends the session, printing each bundle's events as the SDK hands them over.
 * Arguments: [--plain] [--compose] <text> [x,y ...]; --plain turns text masking off; with --compose the text goes
 * into a Compose text field instead: the example plays Compose's part on the text input service the SDK installed.
 */
object TelrovioExample {
    @JvmStatic
    fun main(args: Array<String>) {
        // Flags count only before the text, because takeWhile stops at the first other argument.
        // In "hello --plain" the flag is taken as a point and fails the check below.
        val flags = args.takeWhile { it == "--plain" || it == "--compose" }
        val rest = args.drop(flags.size)
        // A point is two unsigned decimals joined by a comma, such as 120,340.5. Signs, spaces or
        // exponents end with the usage message and status 2.
        if (rest.isEmpty() || rest.drop(1).any { !it.matches(Regex("\\d+(\\.\\d+)?,\\d+(\\.\\d+)?")) }) {
            System.err.println("usage: [--plain] [--compose] <text> [x,y ...]")
            exitProcess(2)
        }
        // the Robolectric run below is a separate class loader: the input goes over as properties
        System.setProperty("telrovio.example.plain", ("--plain" in flags).toString())
        System.setProperty("telrovio.example.compose", ("--compose" in flags).toString())
        System.setProperty("telrovio.example.text", rest[0])
        System.setProperty("telrovio.example.points", rest.drop(1).joinToString(" "))
        runUnderRobolectric(Capture::class.java)
    }

    @RunWith(RobolectricTestRunner::class)
    class Capture {
        private val callback = object : BundleCallback {
            override fun onSessionStarted(session: Session) = println("session started ${session.id} (journey ${session.journeyId})")
            override fun onSessionStopped(session: Session) = println("session stopped ${session.id}")
            override fun onError(exception: Exception) = println("error $exception")
            override fun onTargetElement(targetElementId: String, view: View): Map<String, String>? = null
            override fun onBundleCreated(session: Session, bundle: Bundle2) {
                // Fields whose text holds a '[' are treated as lists. Bundle{id=1, events=[a, b]}
                // prints "bundle id=1", then "events", then one line each for a and b.
                val fields = parts(bundle.toString().removePrefix("Bundle{").removeSuffix("}"))
                println("bundle " + fields.filter { '[' !in it }.joinToString(", "))
                for (list in fields.filter { '[' in it }) {
                    println("  " + list.substringBefore("=["))
                    parts(list.substringAfter("=[").removeSuffix("]")).forEach { println("    $it") }
                }
            }
        }

        /** Splits at the commas that are outside any braces or brackets. */
        private fun parts(text: String): List<String> {
            // Braces and brackets share one depth counter, so "a, b{c, d}, e" splits into a, b{c,
            // d} and e. The last piece is always added, so an empty text gives one empty string.
            val parts = mutableListOf<String>()
            var depth = 0
            var start = 0
            text.forEachIndexed { i, c ->
                if (c == '{' || c == '[') depth++
                if (c == '}' || c == ']') depth--
                if (c == ',' && depth == 0) { parts += text.substring(start, i).trim(); start = i + 1 }
            }
            return parts + text.substring(start).trim()
        }

        private fun advance(millis: Long) {
            // Moves the main looper's clock by millis and runs what falls due. It then, three
            // times over, idles each live looper whose thread has the SDK's dispatch name,
            // followed by the main looper, so that work handed back and forth settles. Work
            // needing more hand-offs than that waits for the next call, and quit threads are
            // skipped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
            repeat(3) {
                ShadowLooper.getAllLoopers().filter { it.thread.name == "TelrovioDispatch" && it.thread.isAlive }
                    .forEach { shadowOf(it).idle() }
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        /** Compose's part: focus a text field, one update per character (a key every 100 ms), leave the field. */
        @OptIn(InternalComposeUiApi::class)
        private fun typeIntoComposeField(text: String) {
            val keyboard = object : PlatformTextInputService { // the platform's side: no keyboard to show here
                override fun startInput(value: TextFieldValue, imeOptions: ImeOptions,
                    onEditCommand: (List<EditCommand>) -> Unit, onImeActionPerformed: (ImeAction) -> Unit) {}
                override fun stopInput() {}
                override fun showSoftwareKeyboard() {}
                override fun hideSoftwareKeyboard() {}
                override fun updateState(oldValue: TextFieldValue?, newValue: TextFieldValue) {}
            }
            // Built after the SDK started, so the service comes from the factory it installed. The
            // edit and IME-action callbacks do nothing because no keyboard answers.
            val service = textInputServiceFactory(keyboard)
            var value = TextFieldValue()
            val input = service.startInput(value, ImeOptions.Default, {}, {})
            // For "ab" the value goes from empty to "a" with the cursor at 1, then to "ab" with
            // the cursor at 2. updateState gets each old and new pair.
            for (end in 1..text.length) {
                val next = TextFieldValue(text.take(end), TextRange(end))
                input.updateState(value, next)
                value = next
                advance(100)
            }
            service.stopInput(input)
        }

        @Test
        fun run() {
            // setup() carries the activity through create, start and resume, so the view tree
            // exists before the SDK starts.
            val controller = Robolectric.buildActivity(Activity::class.java).setup()
            val activity = controller.get()
            val field = EditText(activity)
            activity.setContentView(LinearLayout(activity).apply { addView(field) })
            advance(0)
            val window = activity.window.decorView

            val plain = System.getProperty("telrovio.example.plain").toBoolean()
            TelrovioSdk.start(activity, SdkConfig(disableTextMasking = plain), callback)
            TelrovioSdk.startSession(-1)
            advance(0)
            val text = System.getProperty("telrovio.example.text")
            if (System.getProperty("telrovio.example.compose").toBoolean()) typeIntoComposeField(text) else {
                // Focus comes first so that key events dispatched to the decor view reach the
                // field.
                field.requestFocus()
                val keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
                for (event in keys.getEvents(text.toCharArray())) {
                    // Event times are replaced by the current uptime with a repeat count of 0. The
                    // clock moves 100 ms after each key release, which gives one key per 100 ms.
                    window.dispatchKeyEvent(KeyEvent.changeTimeRepeat(event, SystemClock.uptimeMillis(), 0))
                    if (event.action == KeyEvent.ACTION_UP) advance(100)
                }
            }
            for (point in System.getProperty("telrovio.example.points").split(" ").filter { it.isNotEmpty() }) {
                val (x, y) = point.split(",").map { it.toFloat() }
                // The down and the up share this down time. The 50 ms advance after the down puts
                // the up 50 ms later at the same position.
                val down = SystemClock.uptimeMillis()
                for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                    val pointer = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_FINGER }
                    val coords = MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 0.8f; size = 0.1f }
                    window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1,
                        arrayOf(pointer), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
                    advance(50)
                }
            }
            // A second of idle time lets pending work run before the session ends. Each later step
            // then gets its own drain.
            advance(1000)
            TelrovioSdk.endSession()
            advance(0)
            // the activity goes away: the SDK publishes what is left and its dispatch thread quits
            controller.pause().stop().destroy()
            advance(0)
        }
    }
}
