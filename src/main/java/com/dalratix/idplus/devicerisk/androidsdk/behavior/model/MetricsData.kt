/*
 * Mutable record of one behavioral event: type, time, action, position, focus and pressure, each
 * with a default.
 */
package com.dalratix.idplus.devicerisk.androidsdk.behavior.model

import androidx.annotation.Keep

@Keep
data class MetricsData(
    var type: String? = null,
    var clientTime: Long? = 0,
    var action: String? = null,
    var offset: CoOrdinates = CoOrdinates(),
    var focus: Boolean = false,
    var pressure: Double = 0.0
) {
    /**
     * Point for the event's offset; each axis is nullable but starts at 0.0.
     */
    @Keep
    data class CoOrdinates(
        var x: Double? = 0.0,
        var y: Double? = 0.0
    )
}
