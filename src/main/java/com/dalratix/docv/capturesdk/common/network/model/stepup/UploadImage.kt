package com.dalratix.docv.capturesdk.common.network.model.stepup

import okhttp3.MultipartBody

/**
 * One image to upload; the body is dropped once the backend accepted it.
 */
class UploadImage(
    var documentBody: MultipartBody.Part?,
    var uploadStatus: UploadStatus = UploadStatus.PENDING
)
