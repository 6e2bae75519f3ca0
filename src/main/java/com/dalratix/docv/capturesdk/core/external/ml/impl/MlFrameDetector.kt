/*
 * Converts a bitmap into the frame model's input, runs the model, and returns the class
 * confidences followed by the corner values, or null when no class is confident enough. The model
 * is loaded once, at construction, and closed by release, so release comes after the last detect.
 */
package com.dalratix.docv.capturesdk.core.external.ml.impl

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.common.utils.Utils
import com.dalratix.docv.capturesdk.core.processor.interfaces.FrameDetector
import com.dalratix.docv.capturesdk.di.CaptureComponent

/**
 * Runs the frame model on a bitmap. Input: one image of RGBA values in 0..1 (alpha tells the
 * square's padding from the picture). Outputs: 0, the class confidences (horizontal document,
 * vertical document); 1, the four corners as (x, y, confidence) in the input's pixels.
 */
class MlFrameDetector(dependencyGraph: CaptureComponent) : FrameDetector {
    private val model = dependencyGraph.frameModelProvider.loadModel()

    override fun detect(bitmap: Bitmap): FloatArray? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        // getPixels yields packed ARGB ints row by row, so pixel (x, y) sits at index y * width +
        // x.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val input = Array(1) {
            Array(height) { y ->
                Array(width) { x ->
                    val pixel = pixels[y * width + x]
                    // ushr keeps alpha positive: 0xFF336699 gives R 0.2, G 0.4, B 0.6 and A 1.
                    floatArrayOf(
                        (pixel shr 16 and 0xff) / 255f, (pixel shr 8 and 0xff) / 255f, (pixel and 0xff) / 255f,
                        (pixel ushr 24) / 255f
                    )
                }
            }
        }
        val classes = Array(1) { FloatArray(model.outputCount) }
        val corners = Array(1) { FloatArray(Utils.CORNER_VALUES) }
        model.tfliteModel.run(arrayOf(input), mapOf(0 to classes, 1 to corners))
        // Nothing is reported unless a class reaches the model's confidence.
        if ((classes[0].maxOrNull() ?: 0f) < model.confidence) return null
        // This is the layout Utils.separateHorizontalConfArray splits: outputCount class values,
        // then twelve corner values.
        return classes[0] + corners[0]
    }

    override fun release() {
        model.tfliteModel.close()
    }
}
