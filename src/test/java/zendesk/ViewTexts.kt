package zendesk

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The visible text views (buttons too) under this view, in layout order. */
internal fun View.shownTexts(): List<TextView> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(this)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}
