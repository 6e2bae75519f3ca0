package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

/**
 * Ends the upload: the reference ids of the uploads that make up the document.
 */
@JsonClass(generateAdapter = true)
data class UploadEndRequest(
    val referenceIds: List<String>
)
