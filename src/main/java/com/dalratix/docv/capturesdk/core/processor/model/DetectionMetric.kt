/*
 * The result of one frame check. status is what the orchestrator tests to accept a picture, and
 * dimension is the frame size that the corner coordinates are measured in.
 */
package com.dalratix.docv.capturesdk.core.processor.model

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.feature.scanner.data.DetectionCallback
import com.dalratix.docv.capturesdk.feature.scanner.data.Dimension

/**
 * CORNER is the only kind of check.
 */
enum class DetectionType {
    CORNER,
}

/**
 * One analysed frame: whether the check passed, the corner confidences, why it failed, the corner
 * coordinates in the frame's pixels, the corner score, and the frame for OCR (AUTO capture only).
 */
data class DetectionMetric(
    val detectionType: DetectionType,
    val status: Boolean,
    val classConfList: List<Float>,
    val documentClass: DetectionCallback? = null,
    val modelList: List<Float>,
    val score: Float = 0f,
    val ocrFrame: Bitmap? = null,
    val dimension: Dimension
)
