/*
 * Sends one document image to the upload service and turns the outcome into a status on the
 * UploadImage plus one callback. A 2xx reply with a body marks SUCCESS and calls onResult. A
 * missing body, a non-2xx reply or a thrown error marks ERROR and calls onFailure with an
 * IMAGE_UPLOAD ApiResponse. The UploadImage is changed in place, so the caller reads its new
 * status after upload returns.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.logger.Logger
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadImage
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadStatus
import com.dalratix.docv.capturesdk.common.network.repository.UploadRepository
import com.dalratix.docv.capturesdk.common.utils.getApiResponse
import com.dalratix.docv.capturesdk.common.utils.getErrorDalratixSdkResponseHttpInfo
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import kotlinx.coroutines.CancellationException
import okhttp3.RequestBody

/**
 * All constructor values except uploadImage go as they are to uploadDocument; upload changes only
 * uploadImage.
 */
class UploadTask(private val header: Map<String, String>,
                 private val url: String,
                 private val docTypeRequestBody: RequestBody,
                 private val consentId: RequestBody,
                 private val uploadRepository: UploadRepository,
                 private val uploadImage: UploadImage
) {

    /**
     * Every path but cancellation sets uploadStatus and calls onResult or onFailure; request
     * exceptions are not rethrown.
     */
    suspend fun upload(uploadCallback: UploadCallback) {
        try {
            val uploadImageResponse =
                uploadRepository.uploadService.uploadDocument(
                    header,
                    url,
                    docTypeRequestBody,
                    consentId,
                    uploadImage.documentBody
                )
            // isSuccessful is true for HTTP codes 200 to 299; a reply such as 404 takes the else
            // branch.
            if (uploadImageResponse.isSuccessful) {
                Logger.log(TAG, "uploadImage response is Successful - response success body : " + uploadImageResponse.body())
                // documentBody is dropped as soon as the reply is 2xx, so it is already null even
                // when the body check below fails.
                uploadImage.documentBody = null
                uploadImage.uploadStatus = UploadStatus.SUCCESS

                val responseBody = uploadImageResponse.body()

                if (responseBody != null) {
                    uploadCallback.onResult(uploadImage,responseBody, uploadImageResponse.code())
                } else {
                    // A 2xx reply without a body still fails: the status set to SUCCESS above
                    // becomes ERROR, and the ApiResponse carries -1 where the HTTP code goes.
                    uploadImage.uploadStatus = UploadStatus.ERROR
                    val apiResponse =
                        ApiResponse(ApiType.IMAGE_UPLOAD, ResponseCode.UNKNOWN_ERROR.code, "upload_response_null", -1, "message_not_available")
                    uploadCallback.onFailure(uploadImage, apiResponse)
                }
            } else {
                Logger.logError(TAG, "uploadImage response is not Successful - response error : " + uploadImageResponse.message())
                uploadImage.uploadStatus = UploadStatus.ERROR
                // The two parsed values from the error body fill the ApiResponse's code and text
                // fields, next to the HTTP code and message.
                val pair = getErrorDalratixSdkResponseHttpInfo(uploadImageResponse.errorBody())
                val apiResponse = ApiResponse(ApiType.IMAGE_UPLOAD, pair.first, pair.second, uploadImageResponse.code(), uploadImageResponse.message())
                uploadCallback.onFailure(uploadImage, apiResponse)
            }
        } catch (e: CancellationException) {
            // This clause must come before the Throwable clause, which would otherwise catch the
            // cancellation too.
            throw e
        } catch (e: Throwable) {
            // Any other Throwable is reported through onFailure; cancellation goes on to the caller.
            Logger.logError(TAG, "uploadImage response is not Successful - response error : " + e.message)
            uploadImage.uploadStatus = UploadStatus.ERROR
            // Unlike the success path, this path keeps documentBody.
            uploadCallback.onFailure(uploadImage, getApiResponse(e,ApiType.IMAGE_UPLOAD))
        }
    }

    companion object {
        private const val TAG = "SDLT_UT"
    }
}
