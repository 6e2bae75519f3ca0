/*
 * Two interfaces with the same pair of methods: one for the upload side, one for the caller,
 * joined by an adapter. onResult gets the image, the parsed result and the HTTP status code.
 * onFailure gets the image and an ApiResponse.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadImage
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadResult
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse

/**
 * What UploadTask reports to: the accepted upload with its HTTP code, or the failure.
 */
interface UploadCallback {
    fun onResult(uploadImage: UploadImage, uploadResult: UploadResult, responseCode: Int)

    fun onFailure(uploadImage: UploadImage, apiResponse: ApiResponse)
}

/**
 * The caller's side of an upload, reached through [UploadCallbackAdapter].
 */
interface UploadListener {
    fun onResult(uploadImage: UploadImage, uploadResult: UploadResult, responseCode: Int)

    fun onFailure(uploadImage: UploadImage, apiResponse: ApiResponse)
}
