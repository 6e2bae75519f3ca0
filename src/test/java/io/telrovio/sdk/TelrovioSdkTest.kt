/*
 * Tests TelrovioSdk, a single object per process, under Robolectric against a plain Activity that
 * holds one EditText. Recorder collects what the SDK reports through BundleCallback. Tests feed
 * key, touch, focus and sensor input, then call idle, which drains the main looper and the SDK's
 * TelrovioDispatch looper and moves the clock so timed bundles are created. Bundles are checked
 * through their toString output, either with the field helper or by searching the text. stopTheSdk
 * resets the object's private state by reflection before and after every test, so sessions and
 * stats from one test never reach another.
 */
package io.telrovio.sdk

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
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
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import io.telrovio.models.v2.Bundle2
import io.telrovio.models.v2.FocusChange
import io.telrovio.models.v2.KeyPress
import io.telrovio.models.v2.PointerEvent
import io.telrovio.sdk.base.TelrovioBase
import io.telrovio.sdk.callback.BundleCallback
import io.telrovio.sdk.config.SdkConfig
import io.telrovio.sdk.exception.SensorPermissionException
import io.telrovio.sdk.internal.SessionController
import io.telrovio.sdk.model.Session
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

/** The SDK's jobs, driven as the device-risk agent drives them: start, sessions, bundles. */
@RunWith(RobolectricTestRunner::class)
class TelrovioSdkTest {
    /**
     * details is returned for every target element; by default it is null, so no properties are
     * attached.
     */
    private class Recorder(private val details: Map<String, String>? = null) : BundleCallback {
        val started = mutableListOf<Session>()
        val stopped = mutableListOf<Session>()
        val bundles = mutableListOf<Bundle2>()
        val errors = mutableListOf<Exception>()
        /**
         * Locked on bundles because bundles may arrive on the SDK's dispatch thread, and allEvents
         * reads the list under the same lock; the trailing Unit makes the expression body return
         * Unit.
         */
        override fun onBundleCreated(session: Session, bundle: Bundle2) = synchronized(bundles) { bundles += bundle; Unit }
        override fun onSessionStarted(session: Session) { started += session }
        override fun onSessionStopped(session: Session) { stopped += session }
        override fun onError(exception: Exception) { errors += exception }
        override fun onTargetElement(targetElementId: String, view: View) = details
    }

    /**
     * The controller is kept so a test can pause, stop, start and resume the activity.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()
    private val field = EditText(activity)
    private val sensors = activity.getSystemService(SensorManager::class.java)!!
    private val recorder = Recorder()

    /**
     * Runs after the property initializers above, so activity and field already exist.
     */
    init {
        activity.setContentView(LinearLayout(activity).apply { addView(field) })
    }

    /** Runs the main looper and the SDK's dispatch thread until both are idle, after moving the clock. */
    private fun idle(millis: Long = 0) {
        // Three rounds let work that one looper posts to the other also run; loopers of threads
        // that have ended are skipped.
        fun drain() = repeat(3) {
            ShadowLooper.getAllLoopers().filter { it.thread.name == "TelrovioDispatch" && it.thread.isAlive }
                .forEach { shadowOf(it).idle() }
            shadowOf(Looper.getMainLooper()).idle()
        }
        drain()
        // Draining before and after means work already queued runs at the old time, and work that
        // falls due within millis runs after the move.
        if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        drain()
    }

    private fun type(text: String) {
        val now = SystemClock.uptimeMillis()
        // The virtual keyboard map turns each character into its key events, and changeTimeRepeat
        // stamps them with the current uptime.
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())
            .forEach { activity.window.decorView.dispatchKeyEvent(KeyEvent.changeTimeRepeat(it, now, 0)) }
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val pointer = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_FINGER }
        val coords = MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 0.5f }
        // One finger pointer with pressure 0.5, no meta or button state, unit precision, sent from
        // a touchscreen source.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, arrayOf(pointer),
            arrayOf(coords), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
    }

    /**
     * Registering the shadow sensor makes getDefaultSensor return it for that type.
     */
    private fun sensor(type: Int) = ShadowSensor.newInstance(type).also { shadowOf(sensors).addSensor(it) }

    /**
     * Reads the value after "name=" up to the next comma or closing brace in toString; for example
     * "type=FOCUS_GAINED, ..." gives FOCUS_GAINED, and a missing name throws.
     */
    private fun Any.field(name: String) = Regex("$name=([^,}]*)").find(toString())!!.groupValues[1]

    private val allEvents get() = synchronized(recorder.bundles) { recorder.bundles.joinToString() }

    /** The SDK is one object per process (other tests start it too): each test starts it afresh, as a new process would. */
    @Before
    @After
    fun stopTheSdk() {
        // Works on fields declared in TelrovioBase, read and written on the TelrovioSdk object.
        fun field(name: String) = TelrovioBase::class.java.getDeclaredField(name).apply { isAccessible = true }
        (field("internalSdk").get(TelrovioSdk) as SessionController?)?.shutdown()
        field("initialized").set(TelrovioSdk, false)
        field("internalSdk").set(TelrovioSdk, null)
        // Replaces sessionStats with a new instance of its own declared type, built through its
        // no-argument constructor.
        field("sessionStats").set(TelrovioSdk, field("sessionStats").type.getDeclaredConstructor().newInstance())
    }

    @Test
    fun refusesBadConfigsAndSessions() {
        // Before start, any startSession throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { TelrovioSdk.startSession(-1) }
        // Each of these configs fails its own check when it is built, before start is reached.
        assertThrows(IllegalArgumentException::class.java) { SdkConfig(bundleGenerationInterval = 249) }
        assertThrows(IllegalArgumentException::class.java) { SdkConfig(globalSamplingRate = 0) }
        assertThrows(IllegalArgumentException::class.java) { SdkConfig(sensorTypes = emptyList()) }
        TelrovioSdk.start(activity, SdkConfig(bundleGenerationInterval = 10000), recorder)
        // After start, durations 0 and -2 are refused, while -1 starts a session that ends only on
        // endSession; a journeyId of 65 characters is refused and one of 64 is kept.
        assertThrows(IllegalStateException::class.java) { TelrovioSdk.startSession(0) }
        assertThrows(IllegalStateException::class.java) { TelrovioSdk.startSession(-2) }
        assertThrows(IllegalStateException::class.java) { TelrovioSdk.startSession(-1, journeyId = "j".repeat(65)) }
        assertEquals("j".repeat(64), TelrovioSdk.startSession(-1, journeyId = "j".repeat(64)).journeyId)
    }

    @Test
    fun startsASessionWithItsViewportAppStateAndPermissions() {
        // A null config is accepted.
        TelrovioSdk.start(activity, null, recorder)
        val session = TelrovioSdk.startSession(-1)
        idle(1000)
        assertEquals(listOf(session), recorder.started)
        assertTrue(session.isActive)
        val first = recorder.bundles.single().toString()
        assertTrue(first, first.contains("app_life_cycle_status=FOREGROUND"))
        assertTrue(first, first.contains("device_physical_width=${activity.resources.displayMetrics.widthPixels}"))
        // With the default config, the accelerometer is reported as allowed even though no sensor
        // was added.
        assertTrue(first, first.contains("sensor_type=ACCELEROMETER, permission_status=ALLOWED"))
    }

    @Test
    fun bundlesTouchesTypingAndSensorSamples() {
        sensor(Sensor.TYPE_ACCELEROMETER)
        TelrovioSdk.start(activity, SdkConfig(), recorder)
        TelrovioSdk.startSession(-1)
        idle(1000)
        // Drops the session-start bundle, so single() below sees only the input bundle.
        recorder.bundles.clear()
        field.requestFocus()
        type("hi")
        activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        touch(MotionEvent.ACTION_DOWN, 30f, 40f)
        touch(MotionEvent.ACTION_UP, 36f, 48f)
        // Timestamp 2_000_000_000 ns shows up as determined_at=2000, that is, in milliseconds.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!).setValues(floatArrayOf(1f, 2f, 3f))
            .setTimestamp(2_000_000_000).build())
        idle(1000)
        idle(3000) // nothing happened: no bundle

        // All the input above falls within one interval, so it lands in a single bundle.
        val bundle = recorder.bundles.single()
        assertTrue(bundle.toString().contains("Accelerometer{determined_at=2000, x=1.0, y=2.0, z=3.0}"))
        assertEquals(listOf(PointerEvent.PointerType.TOUCH, PointerEvent.PointerType.TOUCH), bundle.pointerData.map { it.type })
        assertEquals(listOf(30.0 to 40.0, 36.0 to 48.0), bundle.pointerData.map { it.position!!.dx to it.position!!.dy })
        assertEquals(FocusChange.FocusChangeType.FOCUS_GAINED.name, bundle.focusChangeData.single().field("type"))
        // The EditText is reported as android_view_0 with type textMultiLine.
        val target = "TargetElement{target_id=android_view_0, target_type=textMultiLine}"
        assertTrue(bundle.focusChangeData.single().toString().contains(target))
        // the text as typed, masked: one mask per character, kept while the field lives
        val texts = bundle.inputChangeData.map { it.field("masked_text") }
        // Three changes: after h, after hi and after DEL; texts[2] equals the first character of
        // texts[1], so the mask for h is unchanged after the deletion.
        assertEquals(3, texts.size)
        assertEquals(2, texts[1].length)
        assertNotEquals("hi", texts[1])
        assertEquals(texts[1].take(1), texts[2])
        val typed = bundle.keyPressData.filter { it.target != null }
        // Each KEY_DOWN on the field carries, as masked_key, the character code of the matching
        // mask character in texts[1].
        assertEquals(texts[1].map { it.code.toString() }, typed.filter { it.type == KeyPress.KeyPressType.KEY_DOWN }
            .map { it.field("masked_key") }.take(2))
        // DEL is reported as special_key DEL with masked_key 0.
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DEL).removePrefix("KEYCODE_"), typed.last().field("special_key"))
        assertEquals("0", typed.last().field("masked_key"))
    }

    @Test
    fun leavesTextPlainWhenMaskingIsDisabled() {
        TelrovioSdk.start(activity, SdkConfig(disableTextMasking = true), recorder)
        TelrovioSdk.startSession(-1)
        idle()
        field.requestFocus()
        type("pin 42")
        idle(1000)
        assertEquals("pin 42", recorder.bundles.last().inputChangeData.last().field("masked_text"))
        // Text coming through the Compose input path also stays plain once masking is disabled.
        composeTextInput(mutableListOf()).startInput(TextFieldValue(), ImeOptions.Default, {}, {}).updateState(null, TextFieldValue("pin 43"))
        idle(1000)
        assertEquals("pin 43", recorder.bundles.last().inputChangeData.last().field("masked_text"))
    }

    @Test
    fun reportsTheAppGoingToTheBackgroundAndBack() {
        TelrovioSdk.start(activity, null, recorder)
        TelrovioSdk.startSession(-1)
        idle(1000)
        recorder.bundles.clear()
        // Stopping and restarting the activity gives exactly one BACKGROUND bundle, then one
        // FOREGROUND bundle.
        controller.pause().stop()
        idle()
        controller.start().resume()
        idle(1000)
        assertEquals(listOf("BACKGROUND", "FOREGROUND"), recorder.bundles.map { it.field("app_life_cycle_status") })
    }

    @Test
    fun endsSessionsByDurationAndOnRequest() {
        TelrovioSdk.start(activity, null, recorder)
        // A 2500 ms session is still running at 2000 ms and stopped at 2500, with endTime exactly
        // startTime plus 2500 and a final bundle.
        val timed = TelrovioSdk.startSession(2500)
        idle(2000)
        assertTrue(recorder.stopped.isEmpty())
        idle(500)
        assertEquals(listOf(timed), recorder.stopped)
        assertEquals(timed.startTime + 2500, timed.endTime)
        assertEquals("true", recorder.bundles.last().field("is_final_bundle"))

        val manual = TelrovioSdk.startSession(-1)
        // A manual session is still running after 60 seconds and ends only on endSession.
        idle(60_000)
        TelrovioSdk.endSession()
        idle()
        assertEquals(listOf(timed, manual), recorder.stopped)
        assertTrue(!manual.isActive && recorder.bundles.last().field("is_final_bundle") == "true")
    }

    @Test
    fun reportsAHighSamplingRateWithoutPermissionAsAnError() {
        sensor(Sensor.TYPE_ACCELEROMETER)
        // A rate of 250 without HIGH_SAMPLING_RATE_SENSORS gives SensorPermissionException errors
        // and a DENIED status in the bundles.
        TelrovioSdk.start(activity, SdkConfig(globalSamplingRate = 250), recorder)
        TelrovioSdk.startSession(-1)
        idle(1000)
        assertTrue(recorder.errors.isNotEmpty() && recorder.errors.all { it is SensorPermissionException })
        assertTrue(allEvents.contains("sensor_type=ACCELEROMETER, permission_status=DENIED"))

        shadowOf(activity.application).grantPermissions(Manifest.permission.HIGH_SAMPLING_RATE_SENSORS)
        recorder.errors.clear()
        // Only a new session picks up the granted permission, after which no errors are reported.
        TelrovioSdk.endSession()
        TelrovioSdk.startSession(-1)
        idle(1000)
        assertEquals(emptyList<Exception>(), recorder.errors)
    }

    @Test
    fun reportsEachTargetElementOnce() {
        val withDetails = Recorder(mapOf("label" to "Card number"))
        TelrovioSdk.start(activity, null, withDetails)
        TelrovioSdk.startSession(-1)
        field.requestFocus()
        type("12")
        idle(1000)
        val events = withDetails.bundles.joinToString()
        // Two typed characters on one field give one targetElementCreated event, and the
        // Recorder's details appear as its properties.
        assertEquals(1, Regex("event_name=targetElementCreated").findAll(events).count())
        assertTrue(events.contains("properties={label=Card number}, event_key=android_view_0"))
    }

    @Test
    fun keepsTheJourneyWithinItsGracePeriod() {
        TelrovioSdk.start(activity, null, recorder)
        // Timeline: first ends at 1 s and second starts then; second ends 10 min later; third
        // starts exactly 15 min after that and keeps the journey; fourth starts 15 min later,
        // while third is still active.
        val first = TelrovioSdk.startSession(1000)
        idle(1000)
        val second = TelrovioSdk.startSession(-1)
        idle(10 * 60_000)
        TelrovioSdk.endSession()
        idle(15 * 60_000) // the grace period ends only after this very millisecond
        val third = TelrovioSdk.startSession(-1)
        idle(15 * 60_000)
        val fourth = TelrovioSdk.startSession(-1) // a manual session is still going
        assertEquals(first.journeyId, second.journeyId)
        assertEquals(first.journeyId, third.journeyId)
        assertEquals(third.journeyId, fourth.journeyId)
        TelrovioSdk.endSession()
        // One millisecond past the 15 minutes after the last session ended starts a new journey,
        // and an explicit journeyId is used as given.
        idle(15 * 60_000 + 1)
        val fifth = TelrovioSdk.startSession(-1)
        assertNotEquals(first.journeyId, fifth.journeyId)
        assertEquals("checkout", TelrovioSdk.startSession(-1, journeyId = "checkout").journeyId)
    }

    /**
     * A dialog with its own EditText, used to take the window focus away from the host activity.
     */
    class FieldDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?) =
            Dialog(requireContext()).apply { setContentView(LinearLayout(context).apply { addView(EditText(context)) }) }
    }

    @Test
    fun movesTypingBackToTheActivityOnceItsDialogIsGone() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val hostField = EditText(host).also { host.setContentView(LinearLayout(host).apply { addView(it) }) }
        TelrovioSdk.start(host, SdkConfig(disableTextMasking = true), recorder)
        TelrovioSdk.startSession(-1)
        val dialog = FieldDialog().also { it.show(host.supportFragmentManager, null) }
        idle()
        host.window.callback.onWindowFocusChanged(false) // the dialog took the focus: typing follows it
        dialog.dismiss()
        idle()
        // With focus back on the activity, the host field's text change is tracked again, shown
        // plain because masking is off.
        host.window.callback.onWindowFocusChanged(true)
        hostField.setText("back")
        idle(1000)
        assertTrue(allEvents, allEvents.contains("masked_text=back"))
    }

    /** Compose's text input service, as Compose makes it from the factory the SDK installed, over a platform service noting each call. */
    @OptIn(InternalComposeUiApi::class)
    private fun composeTextInput(calls: MutableList<String>) = textInputServiceFactory(object : PlatformTextInputService {
        // Each override only records its call, so the test can check that the service made from
        // the SDK's factory forwards every call unchanged.
        override fun startInput(value: TextFieldValue, imeOptions: ImeOptions,
            onEditCommand: (List<EditCommand>) -> Unit, onImeActionPerformed: (ImeAction) -> Unit) { calls += "start ${value.text}" }
        override fun stopInput() { calls += "stop" }
        override fun showSoftwareKeyboard() { calls += "show" }
        override fun hideSoftwareKeyboard() { calls += "hide" }
        override fun updateState(oldValue: TextFieldValue?, newValue: TextFieldValue) { calls += "update ${newValue.text}" }
    })

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun capturesComposeTextInput() {
        val calls = mutableListOf<String>()
        TelrovioSdk.start(activity, null, recorder)
        TelrovioSdk.startSession(-1)
        idle(1000)
        recorder.bundles.clear()
        val service = composeTextInput(calls)
        val input = service.startInput(TextFieldValue("a"), ImeOptions.Default, {}, {})
        input.updateState(TextFieldValue("a"), TextFieldValue("ab"))
        input.updateState(TextFieldValue("ab"), TextFieldValue("ab", TextRange(1))) // the cursor moved: no change
        input.updateState(TextFieldValue("ab"), TextFieldValue("abb"))
        service.stopInput(input)
        idle(1000)
        // The cursor-only update is forwarded like any other.
        assertEquals(listOf("start a", "update ab", "update ab", "update abb", "stop"), calls)
        val bundle = recorder.bundles.single()
        // Compose fields get ids such as compose_view_0 and an empty target type.
        val target = "TargetElement{target_id=compose_view_0, target_type=}"
        assertEquals(listOf("FOCUS_GAINED", "FOCUS_LOST"), bundle.focusChangeData.map { it.field("type") })
        assertTrue(bundle.focusChangeData.all { it.toString().contains(target) })
        assertTrue(bundle.inputChangeData.all { it.toString().contains(target) && it.field("focus") == "true" })
        // masked: one mask per character, kept while the field lives
        val texts = bundle.inputChangeData.map { it.field("masked_text") }
        // Only ab and abb are input changes: the starting "a" and the cursor move add none, and
        // the new b reuses the earlier b's mask, so if ab masks to qz, abb masks to qzz.
        assertEquals(2, texts.size)
        assertTrue(texts[0] != "ab" && texts[0].length == 2 && texts[1] == texts[0] + texts[0][1])
    }
}
