/*
 * JSON model carrying one color string; Moshi generates its adapter.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Primary(
    val color: String
)
