/*
 * An immutable pairing of ImageCellState with three callbacks, made only through Builder.
 * toBuilder starts a builder from the current values, so a caller can change one part and keep the
 * rest. Callbacks left unset are no-op lambdas, so taps on them do nothing.
 */
package zendesk.ui.android.conversation.imagecell

/**
 * What an [ImageCellView] shows and whom it tells of taps: the image's tap gives the image uri, the
 * action buttons a uri and its source type or a postback's id and text.
 */
public class ImageCellRendering(builder: Builder = Builder()) {
    public val state: ImageCellState = builder.state
    public val onImageCellClicked: (String) -> Unit = builder.onImageCellClicked
    public val onActionButtonClicked: (String, String) -> Unit = builder.onActionButtonClicked
    public val onSendPostBackMessage: (String, String) -> Unit = builder.onSendPostBackMessage

    public fun toBuilder(): Builder = Builder(this)

    public class Builder() {
        internal var state = ImageCellState()
        internal var onImageCellClicked: (String) -> Unit = {}
        internal var onActionButtonClicked: (String, String) -> Unit = { _, _ -> }
        internal var onSendPostBackMessage: (String, String) -> Unit = { _, _ -> }

        // Copies all four values. A value added to the class must be copied here too, or
        // toBuilder() will reset it to its default.
        internal constructor(rendering: ImageCellRendering) : this() {
            state = rendering.state
            onImageCellClicked = rendering.onImageCellClicked
            onActionButtonClicked = rendering.onActionButtonClicked
            onSendPostBackMessage = rendering.onSendPostBackMessage
        }

        // The update runs at once on the current state, so several state calls build on each
        // other.
        public fun state(stateUpdate: (ImageCellState) -> ImageCellState): Builder = apply { state = stateUpdate(state) }

        public fun onImageCellClicked(listener: (String) -> Unit): Builder = apply { onImageCellClicked = listener }

        public fun onActionButtonClicked(listener: (String, String) -> Unit): Builder =
            apply { onActionButtonClicked = listener }

        public fun onSendPostBackMessage(listener: (String, String) -> Unit): Builder =
            apply { onSendPostBackMessage = listener }

        public fun build(): ImageCellRendering = ImageCellRendering(this)
    }
}
