/*
 * Carries tracking key-value pairs; the list defaults to empty when it is not supplied.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StartUploadData(
    val trackingProperties: List<TrackingProperty> = emptyList()
)
