/*
 * Converts a SensorType into the SessionDispatcher message code for events of that type; for
 * example, TOUCH becomes 0x0B.
 */
package io.telrovio.sdk.internal.dispatch

import io.telrovio.sdk.config.SensorType

class SensorTypeMapper {
    companion object {
        fun toMessageCode(sensorType: SensorType): Int {
            // Any SensorType not listed here throws IllegalArgumentException, so callers may pass
            // only these nine types.
            return when (sensorType) {
                SensorType.TOUCH -> SessionDispatcher.TOUCH
                SensorType.KEY_PRESS -> SessionDispatcher.KEY_PRESS
                SensorType.ACCELEROMETER -> SessionDispatcher.ACCELEROMETER
                SensorType.LINEAR_ACCELEROMETER -> SessionDispatcher.LINEAR_ACCELEROMETER
                SensorType.ORIENTATION -> SessionDispatcher.ORIENTATION
                SensorType.GYROSCOPE -> SessionDispatcher.GYROSCOPE
                SensorType.MAGNETOMETER -> SessionDispatcher.MAGNETOMETER
                SensorType.FOCUS_CHANGE -> SessionDispatcher.FOCUS_CHANGE
                SensorType.INPUT_CHANGE -> SessionDispatcher.INPUT_CHANGE
                else -> throw IllegalArgumentException("Invalid SensorType")
            }
        }
    }
}
