/*
 * Holds one integer, keyed value in JSON, for Moshi to convert.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ManualCaptureTimeout(
    val value: Int
)
