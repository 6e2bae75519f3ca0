package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.i

/**
 * label is required; LabelJsonAdapter throws when it is missing or null.
 */
@i(generateAdapter = true)
data class Label(
    val label: String
)
