/*
 * Wraps a single required Primary value under the key primary.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Theme(
    val primary: Primary
)
