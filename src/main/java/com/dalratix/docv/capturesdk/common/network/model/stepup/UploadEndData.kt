package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

/**
 * The document the backend made of the session's uploads.
 */
@JsonClass(generateAdapter = true)
data class UploadEndData(
    val docUUID: String
)
