package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.i

/**
 * value is a plain Int; no unit or range is enforced here.
 */
@i(generateAdapter = true)
data class ManualCaptureTimeout(
    val value: Int
)
