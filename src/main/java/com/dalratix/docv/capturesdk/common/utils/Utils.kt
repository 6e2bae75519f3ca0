/*
 * Helpers over the frame model's output: they split it into class confidences and corner triples,
 * test the corners, read the corners' confidences, and shrink a guiding box about its centre.
 */
package com.dalratix.docv.capturesdk.common.utils

import com.dalratix.docv.capturesdk.feature.scanner.data.GuidingBox

/**
 * Model output is the class confidences followed by four corners, each an (x, y, confidence)
 * triple: top left, top right, bottom right, bottom left.
 */
internal object Utils {
    const val CORNER_VALUES = 12
    private const val MIN_CORNER_CONFIDENCE = 0.5f

    /**
     * Splits the raw output into the class confidences and the twelve corner values.
     */
    fun separateHorizontalConfArray(output: FloatArray): Pair<FloatArray, FloatArray> {
        // Everything before the last twelve values is class confidences, so 14 values split at 2.
        // Shorter output splits at 0, which leaves no classes and a corner array that cornersFound
        // rejects.
        val split = (output.size - CORNER_VALUES).coerceAtLeast(0)
        return Pair(output.copyOfRange(0, split), output.copyOfRange(split, output.size))
    }

    /**
     * Four corners, each confident enough and with no negative coordinate.
     */
    fun cornersFound(corners: FloatArray): Boolean {
        if (corners.size < CORNER_VALUES) return false
        // Values past the first twelve are ignored. A corner fails when either coordinate is below
        // 0 or its confidence is below 0.5.
        return (0 until 4).all { corner ->
            corners[corner * 3] >= 0f && corners[corner * 3 + 1] >= 0f &&
                corners[corner * 3 + 2] >= MIN_CORNER_CONFIDENCE
        }
    }
}

/**
 * The confidence of each corner found, in corner order.
 */
internal fun FloatArray?.calcMeasure(): List<Float> =
    this?.let { corners -> (2 until corners.size step 3).map { corners[it] } } ?: emptyList()

/**
 * The guiding box shrunk by [reducer] of its size, about its centre.
 */
internal fun getScaledGuidingBoxArea(guidingBox: GuidingBox, reducer: Float): GuidingBox {
    // Both sizes are truncated to whole pixels: width 1000 with reducer 0.1 gives dw 100, so the
    // width becomes 900 and leftTopX moves right by 50, which keeps the centre.
    val dw = (guidingBox.width * reducer).toInt()
    val dh = (guidingBox.height * reducer).toInt()
    return GuidingBox(
        guidingBox.width - dw,
        guidingBox.height - dh,
        guidingBox.leftTopX + dw / 2,
        guidingBox.leftTopY + dh / 2,
        guidingBox.parentDimension
    )
}
