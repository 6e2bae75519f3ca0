package io.telrovio.sdk.config

/**
 * Used to define the SDK's config.
 *
 * @param globalSamplingRate The global sampling rate for the SDK. **Must be greater than 0.**
 *
 * @param bundleGenerationInterval The interval at which bundles are generated.
 * This can be in the range of 250 to 10000 or [250, 10000] in mathematical interval notation.
 *
 * @param sensorTypes list of sensors you would like to enable. **Must not be empty.**
 *
 */
open class BaseConfig(
    val globalSamplingRate: Int,
    val bundleGenerationInterval: Long,
    val sensorTypes: List<SensorType>
) {
    /**
     * These checks run on construction, so an invalid config throws IllegalArgumentException and
     * no instance is created.
     */
    init {
        require(sensorTypes.isNotEmpty()) { "sensorTypes cannot be empty" }
        require(globalSamplingRate > 0) { "globalSamplingRate must be greater than 0" }
        // Both ends are inclusive: 250 and 10000 pass, while 249 and 10001 throw.
        require(bundleGenerationInterval in 250..10000) { "bundleGenerationInterval out of range" }
    }

    companion object
}
