/*
 * SDK exception holding the SensorType it concerns privately, along with a message and a cause.
 */
package io.telrovio.sdk.exception

import io.telrovio.sdk.config.SensorType

class SensorPermissionException(
    private val sensorType: SensorType,
    message: String?,
    cause: Throwable?
) : TelrovioException(message, cause)
