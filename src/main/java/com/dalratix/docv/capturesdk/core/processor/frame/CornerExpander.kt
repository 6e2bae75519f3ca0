package com.dalratix.docv.capturesdk.core.processor.frame

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.common.utils.Utils
import com.dalratix.docv.capturesdk.feature.scanner.data.Dimension
import com.dalratix.docv.capturesdk.feature.scanner.data.GuidingBox
import kotlin.math.abs

/**
 * Judges the corners found in a frame (coordinates in the frame's pixels) and cuts the document
 * out with a margin around it.
 */
internal object CornerExpander {
    /** The margin added around the document, as a share of the frame's side. */
    private const val EXPANSION = 0.03f

    /**
     * Four confident corners inside the frame (with room for the expansion margin when it is
     * enabled) whose placement is balanced below [score].
     */
    fun cornersFound(modelList: List<Float>, dimension: Dimension, expansionEnabled: Boolean, score: Float): Boolean {
        if (!Utils.cornersFound(modelList.toFloatArray())) return false
        val margin = if (expansionEnabled) EXPANSION else 0f
        val inside = (0 until 4).all {
            val x = modelList[it * 3]
            val y = modelList[it * 3 + 1]
            x >= margin * dimension.w && x <= (1 - margin) * dimension.w &&
                y >= margin * dimension.h && y <= (1 - margin) * dimension.h
        }
        return inside && calculateMaxImbalance(modelList, dimension) < score
    }

    /**
     * How far off centre the document lies, in percent of the frame: the larger of the
     * differences between the left and right margins and between the top and bottom ones.
     */
    fun calculateMaxImbalance(modelList: List<Float>, dimension: Dimension): Float {
        if (modelList.size < 12) return Float.MAX_VALUE
        val xs = (0 until 4).map { modelList[it * 3] }
        val ys = (0 until 4).map { modelList[it * 3 + 1] }
        val horizontal = abs(xs.min() - (dimension.w - xs.max())) / dimension.w
        val vertical = abs(ys.min() - (dimension.h - ys.max())) / dimension.h
        return (100 * maxOf(horizontal, vertical)).toFloat()
    }

    /**
     * The guiding box's own imbalance in its parent: a document with corners off the frame that is
     * better centred than that fills the frame, so it is too close.
     */
    fun getDocumentTooCloseScore(guidingBox: GuidingBox): Float {
        val parentWidth = guidingBox.parentDimension.w
        val right = parentWidth - guidingBox.leftTopX - guidingBox.width
        return (100 * abs(guidingBox.leftTopX - right) / parentWidth).toFloat()
    }

    /**
     * Moves corner coordinates from the padded square back into the frame: by [padding] along x
     * when [horizontal], else along y. A negative horizontal padding means the square was padded
     * above and below instead.
     */
    fun adjustForPadding(modelList: List<Float>, padding: Float, horizontal: Boolean): List<Float> {
        val adjusted = modelList.toMutableList()
        if (adjusted.size < 12) return adjusted
        val (offset, start) = when {
            horizontal && padding < 0 -> Pair(-padding, 1)
            horizontal -> Pair(padding, 0)
            else -> Pair(padding, 1)
        }
        for (i in start until 12 step 3) adjusted[i] = adjusted[i] - offset
        return adjusted
    }

    /**
     * The document cut out of the squared frame with the expansion margin, or null when the
     * corners leave nothing to cut.
     */
    fun getCornerExpandedBitmap(
        rawCorners: FloatArray?,
        modelList: List<Float>,
        dimension: Dimension,
        squaredBitmap: Bitmap,
        paddedScaledDownBitmap: Bitmap,
        cornerScore: Float
    ): Bitmap? {
        if (rawCorners == null || modelList.size < 12) return null
        val offsetX = (squaredBitmap.width - dimension.w) / 2
        val offsetY = (squaredBitmap.height - dimension.h) / 2
        val xs = (0 until 4).map { modelList[it * 3] }
        val ys = (0 until 4).map { modelList[it * 3 + 1] }
        val marginX = EXPANSION * dimension.w
        val marginY = EXPANSION * dimension.h
        val left = (offsetX + xs.min() - marginX).toInt().coerceIn(0, squaredBitmap.width)
        val top = (offsetY + ys.min() - marginY).toInt().coerceIn(0, squaredBitmap.height)
        val right = (offsetX + xs.max() + marginX).toInt().coerceIn(0, squaredBitmap.width)
        val bottom = (offsetY + ys.max() + marginY).toInt().coerceIn(0, squaredBitmap.height)
        if (right <= left || bottom <= top) return null
        return Bitmap.createBitmap(squaredBitmap, left, top, right - left, bottom - top)
    }
}
