package com.dalratix.docv.capturesdk.core.pipeline.model

import com.dalratix.docv.capturesdk.common.network.model.ApiType

/**
 * The outcome of one backend call: the SDK code and message, and the HTTP code and message (-1 and
 * "message_not_available" where there was no HTTP answer).
 */
data class ApiResponse(
    val apiType: ApiType,
    val code: Int,
    val message: String,
    val httpCode: Int,
    val httpMessage: String
)
