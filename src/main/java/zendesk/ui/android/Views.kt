package zendesk.ui.android

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import kotlin.math.roundToInt

internal fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()

/** Draws the bubble [resource] behind this view, filled with [color]. */
internal fun View.setBubble(@DrawableRes resource: Int, @ColorInt color: Int) {
    setBackgroundResource(resource)
    backgroundTintList = ColorStateList.valueOf(color)
}

internal fun Context.paddedTextView(): TextView =
    TextView(this).apply { setPadding(dp(12), dp(8), dp(12), dp(8)) }
