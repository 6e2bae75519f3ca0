/*
 * Pairs a list of untyped errors with a Kotlin Result for success.
 */
package com.dalratix.idplus.devicerisk.androidsdk.behavior.model

data class BehaviorResponse(
    val errors: List<Any>,
    val success: Result<Any>
)
