package com.dalratix.docv.capturesdk.feature.preview.presentation.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Shows the captured picture for review. */
class PreviewView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
