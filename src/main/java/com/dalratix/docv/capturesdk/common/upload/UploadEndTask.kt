/*
 * Sends the upload-end call and returns every way it can end as an UploadApiOutcome, not an
 * exception. Headers come from SessionManager at call time. With no session id, the step header is
 * left out.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadEndResponse
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.HeaderUtils
import com.dalratix.docv.capturesdk.common.utils.getApiResponse
import com.dalratix.docv.capturesdk.common.utils.getErrorDalratixSdkResponseHttpInfo
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import kotlinx.coroutines.async

/**
 * Ends the upload in the params' scope, with the primary and step headers; the backend answers
 * the document's UUID.
 */
internal class UploadEndTask(private val params: UploadEndParams) {
    /**
     * Runs as async in the params' scope and is awaited at once, so the caller suspends until the
     * call ends.
     */
    suspend fun proceed(): UploadApiOutcome<UploadEndResponse> = params.updateCoroutineScope.async {
        val headers = HeaderUtils.getPrimaryHeader(SessionManager.getPrimaryData()) +
            HeaderUtils.getStepHeader(SessionManager.getStepData())
        try {
            val response = params.stepUpRepository.api.uploadEnd(headers, params.uploadEndRequest)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                UploadApiOutcome.UploadSuccess(UploadApiType.UPLOAD_END, body)
            } else if (response.isSuccessful) {
                UploadApiOutcome.UploadCodeFailure(ResponseCode.UNKNOWN_ERROR, "upload_end_response_null")
            } else {
                // Keeps the backend's code and message, or 7000 "Unknown error" when the body
                // can't be read, beside the HTTP status and reason.
                val (code, message) = response.errorBody().getErrorDalratixSdkResponseHttpInfo()
                UploadApiOutcome.UploadApiFailure(
                    ApiResponse(ApiType.UPLOAD_END, code, message, response.code(), response.message())
                )
            }
        } catch (throwable: Throwable) {
            UploadApiOutcome.UploadApiFailure(throwable.getApiResponse(ApiType.UPLOAD_END))
        }
    }.await()
}
