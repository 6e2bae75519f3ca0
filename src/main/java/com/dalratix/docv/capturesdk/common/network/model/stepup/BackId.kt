package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.i

/**
 * The header is non-null, so a BackId never exists without a Label.
 */
@i(generateAdapter = true)
data class BackId(
    val header: Label
)
