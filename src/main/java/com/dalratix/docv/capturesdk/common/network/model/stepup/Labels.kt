package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.i

/**
 * poweredBy is required and is never null after decoding.
 */
@i(generateAdapter = true)
data class Labels(
    val poweredBy: Label
)
