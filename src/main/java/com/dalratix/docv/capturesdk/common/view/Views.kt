package com.dalratix.docv.capturesdk.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Holds the brand's logo and "powered by" line. */
class BrandLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

/** The screens' toolbar. */
class CustomToolbar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

/** Draws the detected corners over the camera preview. */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
