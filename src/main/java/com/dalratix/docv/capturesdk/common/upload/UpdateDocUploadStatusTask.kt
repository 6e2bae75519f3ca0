/*
 * Sends a single status update for the request's event and turns each outcome into an ApiResponse
 * tagged UPLOAD_STATUS. proceed builds headers from the session's primary and step data and calls
 * the repository's updateStatus. It maps a successful HTTP reply to SUCCESS. An unsuccessful reply
 * becomes the code and message parsed from the error body plus the HTTP status. Any thrown error
 * is converted by getApiResponse.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.logger.Logger
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.common.network.model.stepup.UpdateStatusRequest
import com.dalratix.docv.capturesdk.common.network.repository.StepUpRepository
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.HeaderUtils
import com.dalratix.docv.capturesdk.common.utils.getApiResponse
import com.dalratix.docv.capturesdk.common.utils.getErrorDalratixSdkResponseHttpInfo
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import retrofit2.Response

internal class UpdateDocUploadStatusTask(
    private val stepUpRepository: StepUpRepository,
    private val updateStatusRequest: UpdateStatusRequest
) {
    internal suspend fun proceed(): ApiResponse {
        // Step headers are added after the primary ones, so a key present in both ends up with the
        // step value.
        val headers = HeaderUtils.getPrimaryHeader(SessionManager.getPrimaryData())
            .toMutableMap().apply {
                putAll(HeaderUtils.getStepHeader(SessionManager.getStepData()))
            }
        // Catching Throwable means any failure from the suspending request is turned into a
        // response instead of propagating.
        return try {
            val response: Response<Any> = stepUpRepository.api.updateStatus(
                headers = headers,
                updateStatusRequest = updateStatusRequest
            )
            if (response.isSuccessful) {
                Logger.log(
                    tag = "SDLT_UD_UST",
                    message = "updateStatus: ${updateStatusRequest.eventType} is Successful"
                )
                // On success, -1 and the placeholder text fill the slots that carry the HTTP
                // status code and message on failure.
                ApiResponse(
                    ApiType.UPLOAD_STATUS,
                    ResponseCode.SUCCESS.code,
                    ResponseCode.SUCCESS.message,
                    -1,
                    "message_not_available"
                )
            } else {
                Logger.log(
                    tag = "SDLT_UD_UST",
                    message = "updateStatus: ${updateStatusRequest.eventType} is not Successful"
                )
                // The SDK-level code and message are parsed from the error body, while the raw
                // HTTP status and reason are kept alongside them.
                val (code, message) = response.errorBody().getErrorDalratixSdkResponseHttpInfo()
                ApiResponse(
                    ApiType.UPLOAD_STATUS,
                    code,
                    message,
                    response.code(),
                    response.message()
                )
            }
        } catch (throwable: Throwable) {
            Logger.log(
                tag = "SDLT_UD_UST",
                message = "updateStatus: ${updateStatusRequest.eventType} || error:" + throwable.message
            )
            throwable.getApiResponse(ApiType.UPLOAD_STATUS)
        }
    }
}
