/*
 * Holds one required text label that Moshi maps from JSON.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Label(
    val label: String
)
