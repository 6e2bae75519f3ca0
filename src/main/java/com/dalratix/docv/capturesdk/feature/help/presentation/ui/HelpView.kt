// Placeholder for the help screen's own view, which its view binding names and this source does
// not hold: a plain FrameLayout that holds what a layout puts in it and draws nothing of its own.
package com.dalratix.docv.capturesdk.feature.help.presentation.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Placeholder for the capture tips. */
class HelpView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
