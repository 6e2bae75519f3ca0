/*
 * Models one session's captured behavior as nested data: session and page IDs plus metadata on the
 * outside, and event lists grouped by kind inside SessionData. A default instance already holds
 * empty lists, so callers can append MetricsData entries in place.
 */
package com.dalratix.idplus.devicerisk.androidsdk.behavior.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Every property is a var with a default, so a no-argument constructor works; sessionData is
 * nullable but starts non-null.
 */
@Keep
data class Behavior(
    var metadata: Metadata = Metadata(),
    var sessionId: String? = null,
    var pageId: String?= null,
    var sessionDataIndex: Int = 2110,
    var sessionData: SessionData? = SessionData(
        events = Events()
    )
) : Serializable {

    @Keep
    data class Metadata(
        var osVersion: String = "android",
        var dalratixSdkVersion: String = "3.0.0"
    )

    @Keep
    data class SessionData(
        var events: Events
    )

    /**
     * Each event kind gets its own list, empty by default.
     */
    @Keep
    data class Events(
        var pageLoadEvents: MutableList<MetricsData>  = mutableListOf(),
        var focusChangeEvents: MutableList<MetricsData>  = mutableListOf(),
        var clickEvents: MutableList<MetricsData>  = mutableListOf(),
        var inputChangeEvents: MutableList<MetricsData>  = mutableListOf(),
        var formSubmitEvents: MutableList<MetricsData>  = mutableListOf(),
        var keyPressEvents: MutableList<MetricsData>  = mutableListOf(),
        var pointerEvents: MutableList<MetricsData>  = mutableListOf()
    )
}
