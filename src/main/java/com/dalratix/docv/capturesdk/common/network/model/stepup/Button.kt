package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.i

/**
 * Both buttons are non-null, so neither can be left out.
 */
@i(generateAdapter = true)
data class Button(
    val primary: PrimaryButton,
    val secondary: Secondary
)
