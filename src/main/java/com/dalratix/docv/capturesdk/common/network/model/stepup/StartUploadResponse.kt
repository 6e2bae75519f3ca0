/*
 * Pairs a required status string with a required StartUploadData payload.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StartUploadResponse(
    val status: String,
    val data: StartUploadData
)
