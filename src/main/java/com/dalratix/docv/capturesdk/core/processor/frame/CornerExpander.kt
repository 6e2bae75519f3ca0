/*
 * Checks the corners the frame model found and cuts the document out of the frame. cornersFound
 * combines Utils' confidence test, a bounds test against the frame and calculateMaxImbalance.
 * adjustForPadding first moves the corners out of the padded model square. getCornerExpandedBitmap
 * then scales the raw corners up to the full square and copies the box around them, widened by the
 * 3% margin.
 */
package com.dalratix.docv.capturesdk.core.processor.frame

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.common.utils.Utils
import com.dalratix.docv.capturesdk.feature.scanner.data.Dimension
import com.dalratix.docv.capturesdk.feature.scanner.data.GuidingBox
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Judges the corners found in a frame (coordinates in the frame's pixels) and cuts the document
 * out with a margin around it.
 */
internal object CornerExpander {
    /** The margin added around the document, as a share of the frame's side. */
    private const val EXPANSION = 0.03f
    private const val TOO_CLOSE_SCORE = 1.0

    /**
     * Four confident corners inside the frame (with room for the expansion margin when it is
     * enabled) whose imbalance is below [score].
     */
    fun cornersFound(modelList: List<Float>, dimension: Dimension, expansionEnabled: Boolean, score: Float): Boolean {
        // A corner with a negative coordinate or a confidence below 0.5 fails here, before the
        // bounds are checked.
        if (!Utils.cornersFound(modelList.toFloatArray())) return false
        // With expansion on, in a 1000 by 800 frame, x must lie in 30..970 and y in 24..776, so
        // that the margin later added around the document stays inside the frame.
        val margin = if (expansionEnabled) EXPANSION else 0f
        val inside = (0 until 4).all {
            val x = modelList[it * 3]
            val y = modelList[it * 3 + 1]
            x >= margin * dimension.w && x <= (1 - margin) * dimension.w &&
                y >= margin * dimension.h && y <= (1 - margin) * dimension.h
        }
        // Since calculateMaxImbalance returns Float.MAX_VALUE for degenerate corners, those never
        // pass.
        return inside && calculateMaxImbalance(modelList, dimension) < score
    }

    /**
     * How far the corners are from a rectangle seen straight on, in percent: the larger relative
     * difference between the top and bottom edges and between the left and right ones. It does
     * not depend on the coordinates' scale.
     */
    fun calculateMaxImbalance(modelList: List<Float>, dimension: Dimension): Float {
        // Fewer than twelve values, or an edge pair that both have length 0, gives
        // Float.MAX_VALUE, which fails any score.
        if (modelList.size < Utils.CORNER_VALUES) return Float.MAX_VALUE
        fun edge(from: Int, to: Int) =
            hypot(modelList[to * 3] - modelList[from * 3], modelList[to * 3 + 1] - modelList[from * 3 + 1])
        fun difference(a: Float, b: Float) = if (maxOf(a, b) == 0f) Float.MAX_VALUE else 100 * abs(a - b) / maxOf(a, b)
        // Corners run clockwise from top left, so edge(0, 1) is the top, edge(3, 2) the bottom,
        // edge(0, 3) the left and edge(1, 2) the right. With top 100 and bottom 80, difference
        // gives 100 * 20 / 100 = 20.
        return maxOf(difference(edge(0, 1), edge(3, 2)), difference(edge(0, 3), edge(1, 2)))
    }

    /**
     * Below this imbalance a document whose corners are not all inside the frame lies straight
     * on: it runs over the frame's edges, so it is too close. The score scales with the share of
     * the view's width the guiding box takes.
     */
    fun getDocumentTooCloseScore(guidingBox: GuidingBox): Float =
        (TOO_CLOSE_SCORE * guidingBox.width / guidingBox.parentDimension.w).toFloat()

    /**
     * Moves corner coordinates from the padded square back into the frame: by [padding] along x
     * when [horizontal], else along y. A negative horizontal padding means the square was padded
     * above and below instead.
     */
    fun adjustForPadding(modelList: List<Float>, padding: Float, horizontal: Boolean): List<Float> {
        val adjusted = modelList.toMutableList()
        if (adjusted.size < Utils.CORNER_VALUES) return adjusted
        // Only one axis is shifted. start 0 picks the x values at 0, 3, 6 and 9, and start 1 picks
        // the y values at 1, 4, 7 and 10. A negative horizontal padding of -20 lowers each y by
        // 20.
        val (offset, start) = when {
            horizontal && padding < 0 -> Pair(-padding, 1)
            horizontal -> Pair(padding, 0)
            else -> Pair(padding, 1)
        }
        // Values past the first twelve are copied unchanged.
        for (i in start until Utils.CORNER_VALUES step 3) adjusted[i] = adjusted[i] - offset
        return adjusted
    }

    /**
     * The document cut out of [squaredBitmap] with the expansion margin, or null when the corners
     * leave nothing to cut: [rawCorners], found in [paddedScaledDownBitmap], are scaled to
     * [squaredBitmap]. The cut is always a new bitmap, as the caller recycles [squaredBitmap].
     */
    fun getCornerExpandedBitmap(
        rawCorners: FloatArray?,
        modelList: List<Float>,
        dimension: Dimension,
        squaredBitmap: Bitmap,
        paddedScaledDownBitmap: Bitmap,
        cornerScore: Float
    ): Bitmap? {
        if (rawCorners == null || rawCorners.size < Utils.CORNER_VALUES) return null
        // The two scales can differ, for example 2000 / 500 = 4 on x while y uses its own ratio.
        val scaleX = squaredBitmap.width.toFloat() / paddedScaledDownBitmap.width
        val scaleY = squaredBitmap.height.toFloat() / paddedScaledDownBitmap.height
        val xs = (0 until 4).map { rawCorners[it * 3] * scaleX }
        val ys = (0 until 4).map { rawCorners[it * 3 + 1] * scaleY }
        // The margin is taken from dimension, not from squaredBitmap's size. It is 3% of each
        // side: 30 px on a 1000 px side.
        val marginX = EXPANSION * dimension.w
        val marginY = EXPANSION * dimension.h
        // The box is clamped into the bitmap, so corners near an edge lose only their margin
        // there.
        val left = (xs.min() - marginX).toInt().coerceIn(0, squaredBitmap.width)
        val top = (ys.min() - marginY).toInt().coerceIn(0, squaredBitmap.height)
        val right = (xs.max() + marginX).toInt().coerceIn(0, squaredBitmap.width)
        val bottom = (ys.max() + marginY).toInt().coerceIn(0, squaredBitmap.height)
        // A box that collapses to a zero-width or zero-height strip after clamping returns null
        // instead of an empty bitmap.
        if (right <= left || bottom <= top) return null
        val pixels = IntArray((right - left) * (bottom - top))
        // The stride equals the box width, so the rows are packed with no gap, as createBitmap
        // below expects.
        squaredBitmap.getPixels(pixels, 0, right - left, left, top, right - left, bottom - top)
        return Bitmap.createBitmap(pixels, right - left, bottom - top, Bitmap.Config.ARGB_8888)
    }
}
