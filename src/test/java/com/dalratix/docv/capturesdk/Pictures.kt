/*
 * Builds test images of a given size in two forms, an Android Bitmap and a temporary PNG file.
 * Both fill every pixel by the same rule: card colour inside the optional rect, background colour
 * elsewhere, so the two forms hold the same picture.
 */
package com.dalratix.docv.capturesdk

import android.graphics.Bitmap
import android.graphics.Rect
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Made pictures: a plain background with an optional card in another colour. */
object Pictures {
    private const val BACKGROUND = 0xffe0e0e0.toInt()
    const val CARD = 0xff2040a0.toInt()

    fun bitmap(width: Int, height: Int, card: Rect?): Bitmap {
        // Pixels are laid out row by row, so index i is x = i % width, y = i / width.
        // Rect.contains counts the left and top edges but not the right and bottom ones.
        val pixels = IntArray(width * height) { i ->
            if (card != null && card.contains(i % width, i / width)) CARD else BACKGROUND
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, width, 0, 0, width, height) }
    }

    fun file(width: Int, height: Int, card: Rect?): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until height) for (x in 0 until width) {
            image.setRGB(x, y, if (card != null && card.contains(x, y)) CARD else BACKGROUND)
        }
        return File.createTempFile("docv-picture", ".png").also { it.deleteOnExit(); ImageIO.write(image, "png", it) }
    }
}
