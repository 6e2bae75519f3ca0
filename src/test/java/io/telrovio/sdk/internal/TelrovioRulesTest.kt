/*
 * Robolectric tests that pin down four rules. Masking maps each character to one fixed masked
 * character and caps the output length. The sensor rate policy needs an extra permission only
 * above 200 Hz. PointerEventMapper turns MotionEvents into PointerEvents with density-independent
 * positions, per-pointer deltas and a device number per gesture. validateEvent rejects custom
 * events whose name, key or properties break the length limits. Each test builds its own masker or
 * mapper, but within a mapper test the order of convertEvents calls matters, since deltas and
 * device numbers depend on earlier events.
 */
package io.telrovio.sdk.internal

import android.Manifest
import android.view.InputDevice
import android.view.MotionEvent
import io.telrovio.models.v2.CustomEvent
import io.telrovio.models.v2.PointerEvent
import io.telrovio.sdk.internal.common.PointerEventMapper
import io.telrovio.sdk.internal.common.validateEvent
import io.telrovio.sdk.internal.input.IdentityTextMasker
import io.telrovio.sdk.internal.input.RandomTextMasker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The rules the SDK's jobs rest on: masking, the sampling-rate policy, pointer mapping, event checks. */
@RunWith(RobolectricTestRunner::class)
class TelrovioRulesTest {
    /**
     * The Robolectric application is the context for the rate policy and the mappers; the policy
     * test grants a permission on it through its shadow.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun masksEachCharacterConsistentlyWithinTheRanges() {
        val masker = RandomTextMasker()
        // The double bang asserts that a non-null input gives a non-null result.
        val masked = masker.maskText("hello, hello")!!
        assertEquals(12, masked.length)
        // Indices 0 to 4 and 7 to 11 both hold "hello", so equal substrings show the mask depends
        // only on the character, not its position.
        assertEquals(masked.substring(0, 5), masked.substring(7, 12))
        // Indices 2 and 3 are both 'l', and mask('l') must give the same character maskText
        // produced there.
        assertEquals(masked[2], masked[3])
        assertEquals(masked[2], masker.mask('l'))
        assertEquals(6, masked.substring(0, 7).toSet().size) // distinct characters, distinct masks
        // Every masked character must fall in one of these code-point ranges, each written as its
        // start until start plus its size.
        val ranges = listOf(192 until 192 + 495, 65 until 65 + 26, 97 until 97 + 26, 1008 until 1008 + 147, 7680 until 7680 + 255)
        assertTrue(masked.all { c -> ranges.any { c.code in it } })
        // A 300-character input comes back 256 characters long, so maskText cuts the output to
        // that length.
        assertEquals(256, masker.maskText("x".repeat(300))!!.length)
        // Null passes through as null rather than being masked.
        assertEquals(null, masker.maskText(null))
        // IdentityTextMasker returns its input unchanged, punctuation and spaces included.
        assertEquals("hello, hello", IdentityTextMasker().maskText("hello, hello"))
    }

    @Test
    fun needsThePermissionOnlyAbove200Hz() {
        // Without HIGH_SAMPLING_RATE_SENSORS, 200 is the highest rate allowed and 201 is refused;
        // once the permission is granted, 201 is allowed.
        assertTrue(SensorRatePolicy.canUseSampling(context, 200))
        assertFalse(SensorRatePolicy.canUseSampling(context, 201))
        shadowOf(context).grantPermissions(Manifest.permission.HIGH_SAMPLING_RATE_SENSORS)
        assertTrue(SensorRatePolicy.canUseSampling(context, 201))
    }

    /**
     * Builds a one-pointer MotionEvent (pointer id 0, pressure 1) with down time 0 and event time
     * 10; the defaults describe a finger on a touchscreen with no buttons pressed.
     */
    private fun event(action: Int, x: Float, y: Float, tool: Int = MotionEvent.TOOL_TYPE_FINGER,
                      buttons: Int = 0, source: Int = InputDevice.SOURCE_TOUCHSCREEN): MotionEvent {
        val pointer = MotionEvent.PointerProperties().apply { id = 0; toolType = tool }
        val coords = MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 1f }
        return MotionEvent.obtain(0, 10, action, 1, arrayOf(pointer), arrayOf(coords), 0, buttons, 1f, 1f, 0, 0, source, 0)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun mapsPointersToDevicesPositionsAndDeltas() {
        val mapper = PointerEventMapper(context)
        // One mapper serves every call, because it remembers each pointer's last position and the
        // current gesture's device number.
        val down = mapper.convertEvents(event(MotionEvent.ACTION_DOWN, 100f, 50f)).single()
        val move = mapper.convertEvents(event(MotionEvent.ACTION_MOVE, 110f, 40f)).single()
        val up = mapper.convertEvents(event(MotionEvent.ACTION_UP, 116f, 40f)).single()
        val next = mapper.convertEvents(event(MotionEvent.ACTION_DOWN, 0f, 0f)).single()
        // positions in density-independent units (xhdpi: 2 px a unit); deltas from the same pointer's last sample
        assertEquals(listOf(50.0 to 25.0, 55.0 to 20.0, 58.0 to 20.0), listOf(down, move, up).map { it.position!!.dx to it.position!!.dy })
        // The down starts at 0,0; the move from 50,25 to 55,20 gives 5,-5; the up from 55,20 to
        // 58,20 gives 3,0.
        assertEquals(listOf(0.0 to 0.0, 5.0 to -5.0, 3.0 to 0.0), listOf(down, move, up).map { it.delta!!.dx to it.delta!!.dy })
        // Down, move and up share device 1; the next ACTION_DOWN, after the up, starts a new
        // gesture as device 2.
        assertEquals(listOf(1L, 1L, 1L, 2L), listOf(down, move, up, next).map { it.device })
        assertEquals(PointerEvent.PointerType.TOUCH, down.type)

        // a cancel ends the gesture like an up: the next move starts a new device
        mapper.convertEvents(event(MotionEvent.ACTION_CANCEL, 0f, 0f))
        // Devices 1 and 2 are taken, so the first move after the cancel becomes device 3.
        assertEquals(3L, mapper.convertEvents(event(MotionEvent.ACTION_MOVE, 1f, 1f)).single().device)

        val mouse = mapper.convertEvents(event(MotionEvent.ACTION_DOWN, 0f, 0f, MotionEvent.TOOL_TYPE_MOUSE, 0, InputDevice.SOURCE_MOUSE)).single()
        // The mouse event carries button state 0, yet the mapped event reports buttons 1.
        assertEquals(PointerEvent.PointerType.MOUSE to 1L, mouse.type to mouse.buttons)
        val stylus = mapper.convertEvents(event(MotionEvent.ACTION_DOWN, 0f, 0f, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_STYLUS_SECONDARY)).single()
        // A stylus with BUTTON_STYLUS_SECONDARY pressed reports buttons 4.
        assertEquals(PointerEvent.PointerType.STYLUS to 4L, stylus.type to stylus.buttons)
        // The mouse and the stylus each start their own device on their down.
        assertNotEquals(mouse.device, stylus.device)
    }

    @Test
    fun keepsTheFirstFingerWhileASecondOneTouchesDownAndLifts() {
        val mapper = PointerEventMapper(context)
        // Builds one event with one finger per x value, pointer ids counting up from 0, every
        // finger at y 0.
        fun fingers(action: Int, vararg xs: Float) = mapper.convertEvents(MotionEvent.obtain(0, 10, action, xs.size,
            Array(xs.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(xs.size) { i -> MotionEvent.PointerCoords().apply { x = xs[i]; pressure = 1f } }, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT // the second finger is the one that comes and goes
        // The first finger goes down at 0; the second goes down at 100 while the first is at 10;
        // the second lifts while the first is at 20; the first then moves alone to 30.
        val events = listOf(fingers(MotionEvent.ACTION_DOWN, 0f), fingers(MotionEvent.ACTION_POINTER_DOWN or second, 10f, 100f),
            fingers(MotionEvent.ACTION_POINTER_UP or second, 20f, 100f), fingers(MotionEvent.ACTION_MOVE, 30f))
        // The first finger stays device 1 throughout, and the second finger is device 2 on both
        // its down and its up.
        assertEquals(listOf(listOf(1L), listOf(1L, 2L), listOf(1L, 2L), listOf(1L)), events.map { e -> e.map { it.device } })
        // The first finger's x steps by 10 pixels and its deltas read 10, so one pixel is one unit
        // at this test's density; the second finger stays at 100, so its delta is 0.
        assertEquals(listOf(listOf(0.0), listOf(10.0, 0.0), listOf(10.0, 0.0), listOf(10.0)), events.map { e -> e.map { it.delta!!.dx } })
    }

    @Test
    fun validatesCustomEvents() {
        // Exactly at the limits passes: a 50-character name and key, a 500-character value, and an
        // empty eventKey.
        CustomEvent(eventName = "n".repeat(50), properties = mapOf("k".repeat(50) to "v".repeat(500)), eventKey = "").validateEvent()
        // Each event goes one past a length limit or leaves a name, key or value empty.
        val invalid = listOf(
            CustomEvent(eventName = ""),
            CustomEvent(eventName = "n".repeat(51)),
            CustomEvent(eventName = "n", eventKey = "k".repeat(51)),
            CustomEvent(eventName = "n", properties = mapOf("" to "v")),
            CustomEvent(eventName = "n", properties = mapOf("k" to "")),
            CustomEvent(eventName = "n", properties = mapOf("k" to "v".repeat(501))),
        )
        // Every invalid event must throw IllegalArgumentException.
        invalid.forEach { assertThrows(IllegalArgumentException::class.java) { it.validateEvent() } }
    }
}
