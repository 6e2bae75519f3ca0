/*
 * Moshi-serialisable response holding a data object and a status string.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadEndResponse(
    val data: UploadEndData,
    val status: String
)
