/*
 * SDK config with defaults: sampling rate 25, bundle interval 1000, every sensor type except
 * UNKNOWN, and masking not disabled; BaseConfig's checks apply.
 */
package io.telrovio.sdk.config

class SdkConfig(
    globalSamplingRate: Int = 25,
    bundleGenerationInterval: Long = 1000L,
    sensorTypes: List<SensorType> = SensorType.values().filter { it != SensorType.UNKNOWN },
    val disableTextMasking: Boolean = false
) : BaseConfig(globalSamplingRate, bundleGenerationInterval, sensorTypes)
