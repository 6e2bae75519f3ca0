/*
 * An immutable pairing of TextCellState with four callbacks, made only through Builder. toBuilder
 * seeds a builder with the current values, so a render update can change one part and keep the
 * rest. Unset callbacks are no-op lambdas.
 */
package zendesk.ui.android.conversation.textcell

/**
 * What a [TextCellView] shows and whom it tells of taps: the bubble's tap and long press give the
 * message text, the action buttons a uri and its source type or a postback's id and text.
 */
public class TextCellRendering(builder: Builder = Builder()) {
    /**
     * Set once from the builder. A rendering never changes after it is made, so every update makes
     * a new one.
     */
    public val state: TextCellState = builder.state
    public val onCellClicked: (String) -> Unit = builder.onCellClicked
    /**
     * Called by TextCellView on long press, not on tap.
     */
    public val onCellTextClicked: (String) -> Unit = builder.onCellTextClicked
    public val onActionButtonClicked: (String, String) -> Unit = builder.onActionButtonClicked
    public val onSendPostBackMessage: (String, String) -> Unit = builder.onSendPostBackMessage

    public fun toBuilder(): Builder = Builder(this)

    public class Builder() {
        internal var state = TextCellState()
        internal var onCellClicked: (String) -> Unit = {}
        internal var onCellTextClicked: (String) -> Unit = {}
        internal var onActionButtonClicked: (String, String) -> Unit = { _, _ -> }
        internal var onSendPostBackMessage: (String, String) -> Unit = { _, _ -> }

        // Copies all five values. A value added to the class must be copied here too, or
        // toBuilder() resets it to its default.
        internal constructor(rendering: TextCellRendering) : this() {
            state = rendering.state
            onCellClicked = rendering.onCellClicked
            onCellTextClicked = rendering.onCellTextClicked
            onActionButtonClicked = rendering.onActionButtonClicked
            onSendPostBackMessage = rendering.onSendPostBackMessage
        }

        // Applies the update to the current state at once, so chained calls build on each other.
        public fun state(stateUpdate: (TextCellState) -> TextCellState): Builder = apply { state = stateUpdate(state) }

        public fun onCellClicked(listener: (String) -> Unit): Builder = apply { onCellClicked = listener }

        public fun onCellTextClicked(listener: (String) -> Unit): Builder = apply { onCellTextClicked = listener }

        public fun onActionButtonClicked(listener: (String, String) -> Unit): Builder =
            apply { onActionButtonClicked = listener }

        public fun onSendPostBackMessage(listener: (String, String) -> Unit): Builder =
            apply { onSendPostBackMessage = listener }

        public fun build(): TextCellRendering = TextCellRendering(this)
    }
}
