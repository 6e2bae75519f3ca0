// Stand-in for TensorFlow Lite inference (tensorflow-lite-support's Model): no served package runs
// TFLite on this JVM. createModel reads the model file from the assets, and run() finds a document
// by a plain rule instead of the network: the bounding box of the picture's pixels that differ from
// its background, reported as the four corners with a confidence.
package org.tensorflow.lite.support.model

import android.content.Context
import kotlin.math.abs

class Model private constructor(val path: String, val data: ByteArray) {

    class Options private constructor() {
        class Builder {
            fun build() = Options()
        }
    }

    /**
     * inputs[0]: [1][height][width][4] RGBA values in 0..1. outputs[0]: [1][n] class confidences
     * (0 horizontal document, 1 vertical); outputs[1]: [1][12] corners (x, y, confidence): top
     * left, top right, bottom right, bottom left. Without a document the outputs stay zero.
     */
    fun run(inputs: Array<Any>, outputs: Map<Int, Any>) {
        @Suppress("UNCHECKED_CAST")
        val image = (inputs[0] as Array<Array<Array<FloatArray>>>)[0]
        var background: FloatArray? = null
        var opaque = 0
        var count = 0
        var minX = Int.MAX_VALUE
        var minY = Int.MAX_VALUE
        var maxX = -1
        var maxY = -1
        for (y in image.indices) for (x in image[y].indices) {
            val pixel = image[y][x]
            if (pixel[3] < 0.5f) continue
            opaque++
            // The background is the picture's first pixel (its top-left corner).
            val bg = background ?: pixel.also { background = it }
            if (abs(pixel[0] - bg[0]) + abs(pixel[1] - bg[1]) + abs(pixel[2] - bg[2]) > DIFFERENCE) {
                count++
                minX = minOf(minX, x); maxX = maxOf(maxX, x)
                minY = minOf(minY, y); maxY = maxOf(maxY, y)
            }
        }
        if (count == 0 || count < opaque * MIN_SHARE) return
        val width = maxX - minX + 1
        val height = maxY - minY + 1
        val confidence = count.toFloat() / (width * height)
        @Suppress("UNCHECKED_CAST")
        val classes = (outputs.getValue(0) as Array<FloatArray>)[0]
        classes[if (width >= height || classes.size == 1) 0 else 1] = confidence
        @Suppress("UNCHECKED_CAST")
        val corners = (outputs.getValue(1) as Array<FloatArray>)[0]
        floatArrayOf(
            minX.toFloat(), minY.toFloat(), confidence,
            (maxX + 1).toFloat(), minY.toFloat(), confidence,
            (maxX + 1).toFloat(), (maxY + 1).toFloat(), confidence,
            minX.toFloat(), (maxY + 1).toFloat(), confidence
        ).copyInto(corners)
    }

    /**
     * Nothing is released here, whereas the library's Model closes its interpreter.
     */
    fun close() {}

    companion object {
        private const val DIFFERENCE = 0.25f
        private const val MIN_SHARE = 0.01f

        /**
         * The options are ignored, while the library applies their device and thread count, and
         * the model file is read whole into memory instead of being memory-mapped as the library
         * loads it.
         */
        @JvmStatic
        fun createModel(context: Context, modelPath: String, options: Options): Model =
            Model(modelPath, context.assets.open(modelPath).use { it.readBytes() })
    }
}
