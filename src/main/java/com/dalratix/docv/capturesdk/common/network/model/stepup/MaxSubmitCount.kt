/*
 * Holds one integer count, keyed value in JSON, for Moshi.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MaxSubmitCount(
    val value: Int
)
