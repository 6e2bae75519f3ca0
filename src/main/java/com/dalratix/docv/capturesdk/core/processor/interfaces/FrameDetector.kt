/*
 * Contract for a bitmap detector; release frees its resources after the last detect call.
 */
package com.dalratix.docv.capturesdk.core.processor.interfaces

import android.graphics.Bitmap

interface FrameDetector {
    /** The raw model output for a model-sized bitmap, or null when nothing was detected. */
    fun detect(bitmap: Bitmap): FloatArray?

    fun release()
}
