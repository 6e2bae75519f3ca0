/*
 * Shows a typing indicator. The rendering carries only a bubble colour and a dot colour, and is
 * made through its Builder. The view draws a fixed text in a standalone left bubble and changes
 * only those two colours on each render.
 */
package zendesk.ui.android.conversation.typingindicatorcell

import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import zendesk.ui.android.R
import zendesk.ui.android.paddedTextView
import zendesk.ui.android.setBubble

public data class TypingIndicatorCellState(
    @ColorInt val bubbleColor: Int = 0,
    @ColorInt val dotColor: Int = 0,
)

public class TypingIndicatorCellRendering(builder: Builder = Builder()) {
    public val state: TypingIndicatorCellState = builder.state

    public fun toBuilder(): Builder = Builder(this)

    public class Builder() {
        internal var state = TypingIndicatorCellState()

        // Copies the state, so toBuilder() keeps the current colours.
        internal constructor(rendering: TypingIndicatorCellRendering) : this() {
            state = rendering.state
        }

        public fun state(stateUpdate: (TypingIndicatorCellState) -> TypingIndicatorCellState): Builder =
            apply { state = stateUpdate(state) }

        public fun build(): TypingIndicatorCellRendering = TypingIndicatorCellRendering(this)
    }
}

/**
 * Three dots in an inbound bubble, shown while the other side types.
 */
public class TypingIndicatorCellView(context: Context) : FrameLayout(context) {
    internal var rendering = TypingIndicatorCellRendering()
        private set
    /**
     * The text is set once here; render changes only colours.
     */
    private val dotsView = context.paddedTextView().apply { text = "\u2022 \u2022 \u2022" }

    init {
        addView(dotsView)
    }

    public fun render(renderingUpdate: (TypingIndicatorCellRendering) -> TypingIndicatorCellRendering) {
        rendering = renderingUpdate(rendering)
        dotsView.setTextColor(rendering.state.dotColor)
        // Always the standalone left bubble, whatever the state holds.
        dotsView.setBubble(R.drawable.zma_bubble_standalone_left, rendering.state.bubbleColor)
    }
}
