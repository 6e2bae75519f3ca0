/*
 * Contract for judging one picture per process call; the orchestrator reads metric.status and
 * calls release once, after its loop.
 */
package com.dalratix.docv.capturesdk.core.processor.interfaces

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.processor.model.ProcessOutput

interface FrameProcessor {
    fun process(bitmap: Bitmap, captureType: CaptureType): ProcessOutput

    fun release()
}
