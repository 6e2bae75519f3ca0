package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

/**
 * The session the backend opened: its id, sent as the step header, and the consent id sent with
 * each upload.
 */
@JsonClass(generateAdapter = true)
data class Data(
    val sessionId: String,
    val consentId: String
)
