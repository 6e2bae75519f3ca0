/*
 * Names each device signal source the risk SDK collects, each motion sensor included.
 */
package com.dalratix.idplus.devicerisk.androidsdk

enum class DeviceRiskDataSourcesEnum {
    Device, Locale, Network, Accessibility, Motion,
    Accelerometer, Magnetometer, Gravity, Gyroscope, Rotation, MotionProximity
}
