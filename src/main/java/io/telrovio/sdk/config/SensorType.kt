/*
 * Event kinds a config can enable; SdkConfig enables all but UNKNOWN by default.
 */
package io.telrovio.sdk.config

enum class SensorType {
    ACCELEROMETER,
    FOCUS_CHANGE,
    LINEAR_ACCELEROMETER,
    KEY_PRESS,
    INPUT_CHANGE,
    TOUCH,
    GYROSCOPE,
    MAGNETOMETER,
    ORIENTATION,
    UNKNOWN
}
