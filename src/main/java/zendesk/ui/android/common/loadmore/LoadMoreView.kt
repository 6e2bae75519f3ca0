/*
 * Draws the row at the end of a list that loads more. LoadMoreState holds what the row shows,
 * LoadMoreRendering pairs that state with a retry callback, and LoadMoreView applies a rendering.
 * Callers change the view only through updateRendering, passing a function that receives the
 * current rendering and usually turns it into a builder with toBuilder, changes it and builds a
 * new one.
 */
package zendesk.ui.android.common.loadmore

import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import zendesk.ui.android.paddedTextView

/**
 * The load-more row: a progress bar while [loadingMoreStatus] is LOADING; on FAILED a retry icon in
 * [iconColor] and [text] in [textColor]; nothing on NONE.
 */
public data class LoadMoreState(
    val text: String = "",
    @ColorInt val iconColor: Int = 0,
    @ColorInt val textColor: Int = 0,
    val loadingMoreStatus: Status = Status.NONE,
) {
    public enum class Status {
        LOADING,
        FAILED,
        NONE
    }
}

public class LoadMoreRendering(builder: Builder = Builder()) {
    public val state: LoadMoreState = builder.state
    public val onRetryClicked: () -> Unit = builder.onRetryClicked

    public fun toBuilder(): Builder = Builder(this)

    public class Builder() {
        internal var state = LoadMoreState()
        internal var onRetryClicked: () -> Unit = {}

        // Starts a builder from an existing rendering, so fields left untouched keep their values.
        internal constructor(rendering: LoadMoreRendering) : this() {
            state = rendering.state
            onRetryClicked = rendering.onRetryClicked
        }

        public fun onRetryClicked(listener: () -> Unit): Builder = apply { onRetryClicked = listener }

        // Applies the update to the current state, so several calls chain on each other's results.
        public fun updateState(stateUpdate: (LoadMoreState) -> LoadMoreState): Builder = apply { state = stateUpdate(state) }

        public fun build(): LoadMoreRendering = LoadMoreRendering(this)
    }
}

/**
 * A tap on the row calls the retry listener while it shows FAILED.
 */
public class LoadMoreView(context: Context) : LinearLayout(context) {
    internal var rendering = LoadMoreRendering()
        private set
    private val progressView = ProgressBar(context)
    private val retryIconView = context.paddedTextView().apply { text = "\u21BB" }
    private val textView = context.paddedTextView()

    init {
        listOf(progressView, retryIconView, textView).forEach { addView(it) }
        setOnClickListener {
            // Reads the rendering at tap time, so a later update changes what a tap does without a
            // new listener.
            if (rendering.state.loadingMoreStatus == LoadMoreState.Status.FAILED) rendering.onRetryClicked()
        }
    }

    public fun updateRendering(renderingUpdate: (LoadMoreRendering) -> LoadMoreRendering) {
        // Every child's visibility and colour is reset from the new state, so nothing carries over
        // from the earlier state; on NONE all three children are hidden.
        rendering = renderingUpdate(rendering)
        val state = rendering.state
        val failed = state.loadingMoreStatus == LoadMoreState.Status.FAILED
        progressView.visibility = if (state.loadingMoreStatus == LoadMoreState.Status.LOADING) VISIBLE else GONE
        retryIconView.visibility = if (failed) VISIBLE else GONE
        retryIconView.setTextColor(state.iconColor)
        textView.visibility = if (failed) VISIBLE else GONE
        textView.text = state.text
        textView.setTextColor(state.textColor)
    }
}
