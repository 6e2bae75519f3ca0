/*
 * Moshi model holding one required Labels value under the JSON key labels.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Common(
    val labels: Labels
)
