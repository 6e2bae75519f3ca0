/*
 * Reports how a capture ended, each path with an int result code: success brings the bitmap, its
 * metadata and a cropped bitmap, failure brings the CameraX ImageCaptureException.
 */
package com.dalratix.docv.capturesdk.core.provider.interfaces;

import android.graphics.Bitmap;

import androidx.camera.core.ImageCaptureException;

import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetadata;

import org.jetbrains.annotations.NotNull;

public interface CaptureCallback {

    void onCaptureSuccess(int captureResult, @NotNull Bitmap bitmap, @NotNull CaptureMetadata captureMetadata, Bitmap croppedBitmap);

    void onCaptureError(int captureResult, @NotNull ImageCaptureException exception);

}
