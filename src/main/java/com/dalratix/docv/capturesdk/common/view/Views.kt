// Placeholders for the SDK's shared views, which the view bindings name and this source does not
// hold: plain FrameLayouts that hold what a layout puts in them and draw nothing of their own.
package com.dalratix.docv.capturesdk.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Placeholder for the brand's logo and "powered by" line. */
class BrandLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

/** Placeholder for the screens' toolbar. */
class CustomToolbar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

/** Placeholder for the detected corners' overlay on the camera preview. */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
