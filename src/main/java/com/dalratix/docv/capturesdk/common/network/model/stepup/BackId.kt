/*
 * Moshi model holding one required Label under the JSON key header.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BackId(
    val header: Label
)
