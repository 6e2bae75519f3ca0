/*
 * Maps failed backend calls to ApiResponse values and builds the auth headers. Thrown errors and
 * HTTP error bodies each give a code and message, falling back to ResponseCode values. HeaderUtils
 * makes the two header maps that UploadEndTask joins.
 */
package com.dalratix.docv.capturesdk.common.utils

import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import com.dalratix.docv.capturesdk.core.pipeline.model.SelfieRange
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.IOException

/**
 * A call that threw: an I/O failure is a network error, anything else unknown; both keep the
 * throwable's message.
 */
@JvmName("throwableApiResponse")
internal fun Throwable.getApiResponse(apiType: ApiType): ApiResponse {
    val responseCode = if (this is IOException) ResponseCode.NETWORK_ERROR else ResponseCode.UNKNOWN_ERROR
    // -1 and the fixed text fill the HTTP status and reason slots, since no response arrived. A
    // timeout is an IOException, so it gives 7001.
    return ApiResponse(apiType, responseCode.code, message ?: responseCode.message, -1, "message_not_available")
}

internal fun getApiResponse(throwable: Throwable, apiType: ApiType): ApiResponse =
    throwable.getApiResponse(apiType)

/**
 * Reads the backend's error body, `{"code": <int>, "message": "<text>"}`, into a code and message
 * pair; a missing or unreadable body gives UNKNOWN_ERROR's.
 */
@JvmName("responseBodyErrorInfo")
internal fun ResponseBody?.getErrorDalratixSdkResponseHttpInfo(): Pair<Int, String> {
    val fallback = Pair(ResponseCode.UNKNOWN_ERROR.code, ResponseCode.UNKNOWN_ERROR.message)
    val text = try {
        // string() consumes the body, so it is read only once. A read failure counts as no body.
        this?.string()
    } catch (e: IOException) {
        null
    } ?: return fallback
    return try {
        val json = JSONObject(text)
        // A missing key takes the fallback's value: {"code": 4001} gives 4001 with "Unknown
        // error". A body that is not a JSON object gives the whole fallback.
        Pair(json.optInt("code", fallback.first), json.optString("message", fallback.second))
    } catch (e: Exception) {
        fallback
    }
}

internal fun getErrorDalratixSdkResponseHttpInfo(body: ResponseBody?): Pair<Int, String> =
    body.getErrorDalratixSdkResponseHttpInfo()

internal fun getDefaultSelfieRangeValues(): List<SelfieRange> = emptyList()

/**
 * The headers every backend call carries: the primary one names the SDK key, the step one the
 * session.
 */
internal object HeaderUtils {
    const val AUTHORIZATION = "Authorization"
    const val SESSION_ID = "X-Session-Id"

    // A null key still sends the header, with nothing after "Bearer ".
    fun getPrimaryHeader(sdkKey: String?): Map<String, String> = mapOf(AUTHORIZATION to "Bearer ${sdkKey.orEmpty()}")

    fun getStepHeader(sessionId: String?): Map<String, String> =
        if (sessionId == null) emptyMap() else mapOf(SESSION_ID to sessionId)
}
