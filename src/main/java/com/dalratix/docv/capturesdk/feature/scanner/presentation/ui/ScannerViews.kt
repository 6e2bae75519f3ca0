package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The scanner's message line. */
class InfoLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

/** Darkens the preview outside the guiding box. */
class OverlayLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

/** The scanner's capture controls. */
class ScannerBottomLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

/** The animated hint of how to hold the document. */
class ScannerHelpGraphic(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
