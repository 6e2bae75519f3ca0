/*
 * Payload of a start-session reply: event, account and reference identifiers plus an internal
 * flag.
 */
package com.dalratix.idplus.devicerisk.androidsdk.network.model

data class Data (
    val isInternal: Boolean,
    val eventId: String,
    val accountId: Int,
    val referenceId: String
)
