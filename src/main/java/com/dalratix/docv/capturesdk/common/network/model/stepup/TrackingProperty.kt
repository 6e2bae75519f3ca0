/*
 * A single string key paired with a string value; both are required.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackingProperty(
    val key: String,
    val value: String
)
