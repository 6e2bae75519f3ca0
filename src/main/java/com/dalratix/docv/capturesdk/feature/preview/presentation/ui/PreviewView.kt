// Placeholder for the SDK's own preview view (not CameraX's PreviewView), which its view binding
// names and this source does not hold: a plain FrameLayout that holds what a layout puts in it and
// draws nothing of its own.
package com.dalratix.docv.capturesdk.feature.preview.presentation.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Placeholder for the review of the captured picture. */
class PreviewView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
