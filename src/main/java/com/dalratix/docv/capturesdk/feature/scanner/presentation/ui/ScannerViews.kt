// Placeholders for the scanner screen's own views, which its view binding names and this source
// does not hold: plain FrameLayouts that hold what a layout puts in them and draw nothing of their own.
package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Placeholder for the scanner's message line. */
class InfoLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

/** Placeholder for the overlay around the guiding box. */
class OverlayLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

/** Placeholder for the scanner's capture controls. */
class ScannerBottomLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

/** Placeholder for the hint of how to hold the document. */
class ScannerHelpGraphic(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
