/*
 * Wraps one mutable isReact flag, false by default.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

data class ReactModel(
    var isReact: Boolean = false
)
