/*
 * Single-method listener that the scanner calls with each analysed frame as a bitmap.
 */
package com.dalratix.docv.capturesdk.feature.scanner.presentation.viewmodel

import android.graphics.Bitmap

/**
 * Receives the analysed frames (with the corners drawn when found) in AUTO_ANALYSIS mode.
 */
interface ScanFrameCallback {
    fun onFrameCaptured(bitmap: Bitmap)
}
