/*
 * Robolectric helpers for UI tests: shownTexts collects the visible TextViews under a view, and
 * awaitPictures blocks until the shared image client's dispatcher has no running or queued calls,
 * then runs the main looper's pending work.
 */
package zendesk

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import zendesk.ui.android.imageClient

/** The visible text views (buttons too) under this view, in layout order. */
internal fun View.shownTexts(): List<TextView> = when {
    // A view that is not visible hides its whole subtree, so the walk stops here.
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(this)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}

/** Waits until the pictures being fetched have come or failed, then lets the main thread show them. */
internal fun awaitPictures() {
    // Polls every 10 ms, with no time limit.
    while (imageClient.dispatcher.runningCallsCount() + imageClient.dispatcher.queuedCallsCount() > 0) Thread.sleep(10)
    shadowOf(Looper.getMainLooper()).idle()
}
