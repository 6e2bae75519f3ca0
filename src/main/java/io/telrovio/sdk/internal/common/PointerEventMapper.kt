/*
 * Turns one Android MotionEvent into a list of PointerEvents, one per pointer, in pointer-index
 * order. State kept across calls links the samples of each pointer. pointerDeviceIds gives each
 * active pointer id a device id drawn from the increasing nextDeviceId counter, and
 * previousPositions keeps its last position so a MOVE or UP can report a delta. A DOWN sets up
 * both maps for the pointer and an UP removes it, so events must be fed in arrival order for ids
 * and deltas to hold. Positions are raw screen pixels divided by the display density.
 */
package io.telrovio.sdk.internal.common

import android.content.Context
import android.view.InputDevice
import android.view.MotionEvent
import io.telrovio.models.v2.ClosedRange
import io.telrovio.models.v2.Offset2D
import io.telrovio.models.v2.PointerEvent
import io.telrovio.sdk.Logger

/**
 * Helper for converting [MotionEvent]s into [PointerEvent]s.
 */

internal class PointerEventMapper(context: Context) {
    /**
     * Pixels per density-independent unit; on a density of 2.0, a raw x of 300 becomes 150.
     */
    private val density: Float = context.resources.displayMetrics.density
    /**
     * Starts at 1 and is never handed out twice by one mapper: each new id takes the current
     * value, then increments it.
     */
    var nextDeviceId: Long = 1
    /**
     * Last position per pointer id, in the same density-scaled units as the emitted positions.
     */
    val previousPositions = mutableMapOf<Int, Offset2D>()

    /** Mapping from pointer ID to a device ID. */
    val pointerDeviceIds = mutableMapOf<Int, Long>()

    /**
     * Each value is read from the event's current sample for the pointer; historical samples
     * batched into the event are not read.
     */
    fun convertEvents(event: MotionEvent): ArrayList<PointerEvent> {
        val pointerCount = event.pointerCount
        val pointerEventList = ArrayList<PointerEvent>()

        for (pointerIndex in 0 until pointerCount) {
            // All pointers of one event share the same eventTime.
            val timestamp = event.eventTime

            // Any tool type not listed becomes UNKNOWN, which then gets buttons 0, distance 0.0
            // and tilt 0.0.
            val deviceType = when (event.getToolType(pointerIndex)) {
                MotionEvent.TOOL_TYPE_FINGER -> PointerEvent.PointerType.TOUCH
                MotionEvent.TOOL_TYPE_MOUSE -> PointerEvent.PointerType.MOUSE
                MotionEvent.TOOL_TYPE_STYLUS -> PointerEvent.PointerType.STYLUS
                MotionEvent.TOOL_TYPE_ERASER -> PointerEvent.PointerType.INVERTED_STYLUS
                else -> PointerEvent.PointerType.UNKNOWN
            }

            // Button bits: the mouse buttons on MOUSE, the stylus buttons on STYLUS.
            val buttons =
                when(deviceType) {
                    PointerEvent.PointerType.MOUSE -> {
                        val isClickLikeAction = when (event.actionMasked) {
                            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN,
                            MotionEvent.ACTION_MOVE -> true
                            else -> false
                        }

                        // Keeps the low five bits of buttonState; for example, primary (0x1) plus
                        // secondary (0x2) pressed gives 3.
                        var buttons: Long = (event.buttonState and 0x1f).toLong()
                        if (buttons == 0L && event.source == InputDevice.SOURCE_MOUSE
                            && isClickLikeAction
                        ) {
                            // No button reported while pressing or moving: count it as the primary button
                            buttons = 1L
                        }
                        buttons
                    }
                    // Drops the low four bits and keeps the next four, so stylus primary (0x20)
                    // becomes 2 and stylus secondary (0x40) becomes 4.
                    PointerEvent.PointerType.STYLUS -> {
                        ((event.buttonState shr 4) and 0xF).toLong()
                    }
                    else -> 0L
                }

            // Pointer ids stay fixed for a pointer across events while indexes can shift, so both
            // maps are keyed by id.
            val pointerId = event.getPointerId(pointerIndex)
            // The phase comes from the event's masked action. POINTER_DOWN and POINTER_UP concern
            // only the pointer at actionIndex; the other pointers in that event move.
            val isOtherPointer = pointerIndex != event.actionIndex &&
                (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN || event.actionMasked == MotionEvent.ACTION_POINTER_UP)
            // For a POINTER_UP at index 1 of three pointers, indexes 0 and 2 get MOVE and index 1
            // gets UP.
            val phase = if (isOtherPointer) PointerEvent.Phase.MOVE else actionToPhase(event.actionMasked)

            // Looked up before the phase switch, so a DOWN can notice a stale entry and a MOVE or
            // UP can notice a missing one.
            var deviceId: Long? = pointerDeviceIds[pointerId]
            when (phase) {
                PointerEvent.Phase.DOWN -> {
                    if (deviceId != null) {
                        Logger.debug("PointerHelper", "Device id is not null for DOWN")

                    }
                    // A fresh id is taken even when one was already stored, and it replaces the
                    // stale entry.
                    deviceId = nextDeviceId++
                    pointerDeviceIds[pointerId] = deviceId
                }
                PointerEvent.Phase.MOVE -> {
                    if (deviceId == null) {
                        Logger.debug("PointerHelper", "Device id is null for MOVE")
                        // A MOVE for a pointer with no id, such as the first hover move, gets an
                        // id here and keeps it for later moves.
                        deviceId = nextDeviceId++
                        pointerDeviceIds[pointerId] = deviceId
                    }
                }
                PointerEvent.Phase.UP -> {
                    if (deviceId == null) {
                        Logger.debug("PointerHelper", "Device id is null for UP")
                        // This id goes only into the emitted event and is not stored, since the
                        // pointer's entry is removed just below.
                        deviceId = nextDeviceId++
                    }
                    // Once the entry is gone, a later DOWN with the same pointer id starts a new
                    // device id.
                    pointerDeviceIds.remove(pointerId)
                }
            }

            val distance: Double
            if (deviceType == PointerEvent.PointerType.STYLUS) {
                distance = event.getAxisValue(MotionEvent.AXIS_DISTANCE, pointerIndex).toDouble()
            } else {
                distance = 0.0
            }
            val distanceMin: Double
            val distanceMax: Double
            // The range falls back to 0..1 when the event has no device or the device reports no
            // distance axis.
            val range = event.device?.getMotionRange(MotionEvent.AXIS_DISTANCE)
            if (range != null) {
                distanceMin = range.min.toDouble()
                distanceMax = range.max.toDouble()
            } else {
                distanceMin = 0.0
                distanceMax = 1.0
            }

            // Orientation is read for every tool type, unlike distance and tilt.
            val axisOrientation = event.getAxisValue(MotionEvent.AXIS_ORIENTATION, pointerIndex).toDouble()

            // Raw coordinates are relative to the screen, not to the view, before scaling to
            // density-independent units.
            val x: Double = (event.getRawX(pointerIndex) / density).toDouble()
            val y: Double = (event.getRawY(pointerIndex) / density).toDouble()

            val position = Offset2D(x, y)
            val deltaX: Double
            val deltaY: Double
            when (phase) {
                PointerEvent.Phase.DOWN -> {
                    deltaX = 0.0
                    deltaY = 0.0
                    // A DOWN reports a zero delta and stores its position as the baseline for the
                    // next MOVE.
                    previousPositions[pointerId] = position
                }
                PointerEvent.Phase.MOVE -> {
                    val prev = previousPositions[pointerId]
                    if (prev != null) {
                        // A previous x of 100.0 and a new x of 104.5 give a deltaX of 4.5.
                        deltaX = position.dx - prev.dx
                        deltaY = position.dy - prev.dy
                    } else {
                        deltaX = 0.0
                        deltaY = 0.0
                    }
                    // Moving the baseline here makes each delta cover only the span since the
                    // previous sample, not since the DOWN.
                    previousPositions[pointerId] = position
                }
                PointerEvent.Phase.UP -> {
                    val prev = previousPositions[pointerId]
                    if (prev != null) {
                        deltaX = position.dx - prev.dx
                        deltaY = position.dy - prev.dy
                    } else {
                        deltaX = 0.0
                        deltaY = 0.0
                    }
                    // The position is dropped on UP so a reused pointer id starts from a new DOWN
                    // baseline.
                    previousPositions.remove(pointerId)
                }
            }
            // The per-sample movement delta is stored as the event's delta.
            val delta = Offset2D(deltaX, deltaY)

            val force: Double = event.getPressure(pointerIndex).toDouble()
            val forceMin: Double
            val forceMax: Double

            // The pressure range is read the same way as the distance range, falling back to 0..1.
            val motionRange = event.device?.getMotionRange(MotionEvent.AXIS_PRESSURE)
            if (motionRange != null) {
                forceMin = motionRange.min.toDouble()
                forceMax = motionRange.max.toDouble()
            } else {
                forceMin = 0.0
                forceMax = 1.0
            }
            val radiusMajor = event.getToolMajor(pointerIndex).toDouble()
            // The minor axis and size stay Float here and are converted to Double in the
            // constructor call.
            val radiusMinor = event.getToolMinor(pointerIndex)
            val size = event.getSize(pointerIndex)

            val tilt: Double
            if (deviceType == PointerEvent.PointerType.STYLUS) {
                tilt = event.getAxisValue(MotionEvent.AXIS_TILT, pointerIndex).toDouble()
            } else {
                tilt = 0.0
            }
            // The three false arguments and the default ClosedRange() are the same for every
            // event; the two explicit ranges are the distance range and the pressure range.
            pointerEventList.add(
                PointerEvent(
                    timestamp,
                    deviceType,
                    buttons,
                    delta,
                    deviceId,
                    distance,
                    ClosedRange(distanceMin, distanceMax),
                    false,
                    axisOrientation,
                    position,
                    force,
                    ClosedRange(forceMin, forceMax),
                    radiusMajor,
                    radiusMinor.toDouble(),
                    ClosedRange(),
                    size.toDouble(),
                    false,
                    tilt,
                    false
                )
            )
        }

        return pointerEventList
    }


    companion object {
        /**
         * Both kinds of down become DOWN; up, pointer up and CANCEL become UP. Move, hover move
         * and every other action, including hover enter and exit, become MOVE.
         */
        fun actionToPhase(action: Int) = when (action) {
            MotionEvent.ACTION_DOWN -> PointerEvent.Phase.DOWN
            MotionEvent.ACTION_UP -> PointerEvent.Phase.UP
            MotionEvent.ACTION_POINTER_DOWN -> PointerEvent.Phase.DOWN
            MotionEvent.ACTION_POINTER_UP -> PointerEvent.Phase.UP
            MotionEvent.ACTION_MOVE -> PointerEvent.Phase.MOVE
            MotionEvent.ACTION_HOVER_MOVE -> PointerEvent.Phase.MOVE
            MotionEvent.ACTION_CANCEL -> PointerEvent.Phase.UP
            else -> PointerEvent.Phase.MOVE
        }
    }
}
