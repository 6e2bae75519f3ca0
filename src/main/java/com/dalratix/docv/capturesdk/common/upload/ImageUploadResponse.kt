/*
 * Bundles the uploaded image, its upload result, the processor output and an optional list of
 * detected faces into one value.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.common.analytics.model.Face
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadImage
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadResult
import com.dalratix.docv.capturesdk.core.processor.model.Output

internal data class ImageUploadResponse(
    val uploadImage: UploadImage,
    val uploadResult: UploadResult,
    val output: Output,
    val faces: ArrayList<Face>?
)
