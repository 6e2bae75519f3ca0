package com.dalratix.docv.capturesdk.feature.help.presentation.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The capture tips shown beside the preview. */
class HelpView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
