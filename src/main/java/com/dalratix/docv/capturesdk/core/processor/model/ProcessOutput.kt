/*
 * Data carried between the frame processing steps: the processor's return value, one detection
 * pass, and the bitmaps and sizes kept for license and passport handling.
 */
package com.dalratix.docv.capturesdk.core.processor.model

import android.graphics.Bitmap
import android.graphics.Rect
import com.dalratix.docv.capturesdk.feature.scanner.data.Dimension
import com.dalratix.docv.capturesdk.feature.scanner.data.ViewDimensions

/**
 * What a frame processor returns: the metric, the document cut out of the frame, and the model
 * input with the corners drawn (both only when found).
 */
data class ProcessOutput(
    val metric: DetectionMetric,
    val autoAnalyserBitmap: Bitmap?,
    val debugBitmap: Bitmap?
)

/** One detection pass: the bitmap looked at, the model input made of it, and what came out. */
data class ProcessResult(
    val outputBitmap: Bitmap,
    val modelList: List<Float>,
    val modelProcessedBitmap: Bitmap,
    val modelProcessedRawData: Pair<FloatArray, FloatArray>?
)

/**
 * A detection pass together with the rectangle that its square crop took from the source bitmap.
 */
data class SquareCroppedProcessResult(val squareCropRect: Rect, val processResult: ProcessResult)

/**
 * License handling's pass data, with the original bitmap kept next to the processed ones.
 */
data class LicenseProcessingData(
    val outputBitmap: Bitmap,
    val modelProcessedBitmap: Bitmap,
    val modelProcessedRawData: Pair<FloatArray, FloatArray>?,
    val modelList: List<Float>,
    val originalBitmap: Bitmap
)

/**
 * The size of each bitmap stage used for passport corner expansion, plus the crop view's
 * dimensions.
 */
data class PassportExpansionData(
    val paddedSquaredBitmapRes: Dimension,
    val paddedScaledDownBitmapRes: Dimension,
    val processedBitmapRes: Dimension,
    val originalBitmapRes: Dimension,
    val cropViewDimension: ViewDimensions
)
