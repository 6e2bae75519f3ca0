/*
 * Declares the camera operations callers rely on: starting, stopping and freezing frame
 * generation, passing new view dimensions, switching analysis mode by a front flag, and taking a
 * picture whose outcome goes to a CaptureCallback.
 */
package com.dalratix.docv.capturesdk.core.provider.interfaces;

import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType;
import com.dalratix.docv.capturesdk.feature.scanner.data.ViewDimensions;

import org.jetbrains.annotations.NotNull;

public interface CameraController {

    void startGeneratingFrame();

    void stopGeneratingFrame();

    void freeze();

    void updateViewDimensions(@NotNull ViewDimensions viewDimensions);

    void takePicture(@NotNull CaptureType captureType, int quality, @NotNull ViewDimensions viewDimensions, @NotNull CaptureCallback captureCallback);

    void toggleAnalysisMode(boolean isFront);

}
