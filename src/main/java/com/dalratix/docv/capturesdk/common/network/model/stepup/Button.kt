/*
 * Moshi model pairing a required primary and secondary button.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Button(
    val primary: PrimaryButton,
    val secondary: Secondary
)
