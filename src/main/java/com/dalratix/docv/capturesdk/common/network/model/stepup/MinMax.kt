/*
 * Holds a min and max integer pair read from JSON.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MinMax(
    val min: Int,
    val max: Int
)
