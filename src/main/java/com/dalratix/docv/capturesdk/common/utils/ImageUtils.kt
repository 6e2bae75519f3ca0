/*
 * Bitmap geometry for document frames: cropping to the on-screen guide, padding to a square,
 * quarter turns, and mapping the corner model's output between image sizes. That output is a flat
 * float list with x values at indices 0, 3, 6 and 9 and y values right after them. The values in
 * between are never changed.
 */
package com.dalratix.docv.capturesdk.common.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.processor.frame.DocumentFrameProcessor
import com.dalratix.docv.capturesdk.feature.scanner.data.Dimension
import com.dalratix.docv.capturesdk.feature.scanner.data.ViewDimensions

internal object ImageUtils {
    private val X_INDICES = intArrayOf(0, 3, 6, 9)
    private val Y_INDICES = intArrayOf(1, 4, 7, 10)
    private const val SQUARE_CROP_MARGIN = 0.05f

    fun getDimens(bitmap: Bitmap) = Dimension(bitmap.width.toDouble(), bitmap.height.toDouble())

    /**
     * The part of the frame under the guiding box, the box taken in proportion to its container.
     */
    fun cropDoc(bitmap: Bitmap, viewDimensions: ViewDimensions, captureType: CaptureType): Bitmap {
        val box = viewDimensions.guidingBox
        val container = viewDimensions.container
        // A 1000 px bitmap under a 500 px container, with the box at x 50 and 400 wide, gives left
        // 100 and width 800. The clamps keep the crop inside the bitmap and at least 1 pixel wide.
        val left = (bitmap.width * box.leftTopX / container.width).coerceIn(0, bitmap.width - 1)
        val top = (bitmap.height * box.leftTopY / container.height).coerceIn(0, bitmap.height - 1)
        val width = (bitmap.width * box.width / container.width).coerceIn(1, bitmap.width - left)
        val height = (bitmap.height * box.height / container.height).coerceIn(1, bitmap.height - top)
        return Bitmap.createBitmap(bitmap, left, top, width, height)
    }

    /**
     * The bitmap centred on a transparent square as wide as its longer side.
     */
    fun getSquaredBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val side = maxOf(width, height)
        // A 300×200 bitmap is copied in at y 50 of a 300×300 square. The rest of the ARGB_8888
        // square stays transparent.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, (side - width) / 2, (side - height) / 2, width, height)
        }
    }

    /**
     * Scales the corner coordinates, in place, from a bitmap of size [from] to one of size [to].
     */
    fun scaleIddModelCoordinates(modelList: List<Float>, to: Dimension, from: Dimension): List<Float> {
        // The list passed in is changed in place through the cast and also returned. Example: an x
        // of 100 going from 200 to 400 wide becomes 200.
        val list = modelList as MutableList<Float>
        for (i in X_INDICES) if (i < list.size) list[i] = (list[i] * to.w / from.w).toFloat()
        for (i in Y_INDICES) if (i < list.size) list[i] = (list[i] * to.h / from.h).toFloat()
        return list
    }

    /**
     * The square around the corners' bounding box, sharing its centre, with a margin of
     * [SQUARE_CROP_MARGIN] of its side so the document keeps some background around it.
     */
    fun calculateRectForSquareCrop(modelList: List<Float>): Rect {
        // Needs at least 11 values. Corners spanning x 100 to 300 and y 50 to 200 give side 220,
        // left 90 and top 15. A square reaching below 0 is shifted to 0 and is then no longer
        // centred; right and bottom are not limited.
        val xs = X_INDICES.map { modelList[it] }
        val ys = Y_INDICES.map { modelList[it] }
        val side = (maxOf(xs.max() - xs.min(), ys.max() - ys.min()) * (1 + 2 * SQUARE_CROP_MARGIN)).toInt().coerceAtLeast(1)
        val left = ((xs.min() + xs.max() - side) / 2).toInt().coerceAtLeast(0)
        val top = ((ys.min() + ys.max() - side) / 2).toInt().coerceAtLeast(0)
        return Rect(left, top, left + side, top + side)
    }

    /**
     * Turns the bitmap by a multiple of 90 degrees clockwise, pixel by pixel.
     */
    fun rotateImage(bitmap: Bitmap, degrees: Float): Bitmap {
        var result = bitmap
        // Turns are reduced to 0 to 3, negatives included: -90 gives 3 and 450 gives 1. Degrees
        // are truncated first, so 45 gives none and the same bitmap comes back.
        repeat(((degrees.toInt() / 90) % 4 + 4) % 4) {
            val w = result.width
            val h = result.height
            val source = IntArray(w * h)
            result.getPixels(source, 0, w, 0, 0, w, h)
            val turned = IntArray(w * h)
            // Pixel (x, y) of the w×h source goes to column h-1-y, row x of the h×w result. In a
            // 3×2 image, the top-left pixel lands at the result's top-right.
            for (y in 0 until h) for (x in 0 until w) turned[x * h + (h - 1 - y)] = source[y * w + x]
            result = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888).apply { setPixels(turned, 0, h, 0, 0, h, w) }
        }
        return result
    }

    /**
     * A copy of the model input with the corners marked, green when the score counts as found;
     * null without corners.
     */
    fun processForDebugImage(corners: FloatArray?, bitmap: Bitmap, score: Float): Bitmap? {
        if (corners == null || corners.size < Utils.CORNER_VALUES) return null
        val debug = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        // Lower scores count as found: below CORNER_FOUND_SCORE is green, at or above it is red.
        val paint = Paint().apply { color = if (score < DocumentFrameProcessor.CORNER_FOUND_SCORE) Color.GREEN else Color.RED }
        val canvas = Canvas(debug)
        for (i in X_INDICES) canvas.drawCircle(corners[i], corners[i + 1], 4f, paint)
        return debug
    }

    fun isCornerExpansionEnabled() = true
}
