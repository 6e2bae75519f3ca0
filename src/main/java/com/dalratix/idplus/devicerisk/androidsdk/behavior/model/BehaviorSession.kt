/*
 * Carries one session identifier string as an immutable value type.
 */
package com.dalratix.idplus.devicerisk.androidsdk.behavior.model

data class BehaviorSession(
    val sessionId: String
)
