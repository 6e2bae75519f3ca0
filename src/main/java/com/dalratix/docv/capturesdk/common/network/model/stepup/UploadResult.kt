/*
 * Carries two string identifiers plus an optional error text and code, which can be reassigned
 * after construction.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadResult(
    val referenceId: String,
    val uuid: String,
    var error: String?,
    var errorCode: Int?
)
