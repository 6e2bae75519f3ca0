/*
 * Adapts an UploadCallback onto an UploadListener, passing each result or failure, with its
 * arguments unchanged, straight to the wrapped listener and keeping no state of its own.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadImage
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadResult
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse

/**
 * Forwards results from [UploadCallback] to an [UploadListener].
 */
class UploadCallbackAdapter(private val listener: UploadListener) : UploadCallback {
    override fun onResult(uploadImage: UploadImage, uploadResult: UploadResult, responseCode: Int) =
        listener.onResult(uploadImage, uploadResult, responseCode)

    override fun onFailure(uploadImage: UploadImage, apiResponse: ApiResponse) =
        listener.onFailure(uploadImage, apiResponse)
}
