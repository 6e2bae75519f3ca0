// Stand-in for the device camera (CameraX): takePicture hands the capture code the picture in the
// image file named by the system property "docv.camera.image" (PNG or JPEG), through the
// CaptureCallback, as the camera would hand it a photo. Frame generation has nothing to drive.
package com.dalratix.docv.capturesdk.core.external.camera.impl

import android.graphics.BitmapFactory
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetadata
import com.dalratix.docv.capturesdk.core.provider.interfaces.CameraController
import com.dalratix.docv.capturesdk.core.provider.interfaces.CaptureCallback
import com.dalratix.docv.capturesdk.feature.scanner.data.ViewDimensions

class DeviceCameraController : CameraController {
    override fun startGeneratingFrame() {}

    override fun stopGeneratingFrame() {}

    override fun freeze() {}

    override fun updateViewDimensions(viewDimensions: ViewDimensions) {}

    override fun takePicture(
        captureType: CaptureType,
        quality: Int,
        viewDimensions: ViewDimensions,
        captureCallback: CaptureCallback
    ) {
        val path = System.getProperty(IMAGE_PROPERTY)
        val bitmap = path?.let { BitmapFactory.decodeFile(it) }
        if (bitmap == null) {
            captureCallback.onCaptureError(
                ImageCapture.ERROR_FILE_IO,
                ImageCaptureException(ImageCapture.ERROR_FILE_IO, "No picture to read: $IMAGE_PROPERTY=$path", null)
            )
        } else {
            captureCallback.onCaptureSuccess(CAPTURE_SUCCESS, bitmap, CaptureMetadata(captureType), null)
        }
    }

    override fun toggleAnalysisMode(isFront: Boolean) {}

    companion object {
        const val IMAGE_PROPERTY = "docv.camera.image"
        const val CAPTURE_SUCCESS = 0
    }
}
