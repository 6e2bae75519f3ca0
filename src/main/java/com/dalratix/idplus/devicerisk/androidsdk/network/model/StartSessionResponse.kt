/*
 * Top-level start-session reply, wrapping a Data payload with a status string.
 */
package com.dalratix.idplus.devicerisk.androidsdk.network.model

data class StartSessionResponse (
    val data: Data,
    val status: String
)
