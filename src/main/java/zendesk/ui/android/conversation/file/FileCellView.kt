/*
 * Shows a file message. FileCellRendering bundles a FileCellState with a click callback and is
 * made through its Builder. FileCellView draws the name and the formatted size in a tinted bubble.
 * Changes go through render's update function, usually rendering.toBuilder().state { ...
 * }.build(), so untouched parts carry over. The click listener is set once and reads the rendering
 * that is current when tapped.
 */
package zendesk.ui.android.conversation.file

import android.content.Context
import android.text.format.Formatter
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import zendesk.ui.android.R
import zendesk.ui.android.paddedTextView
import zendesk.ui.android.setBubble

/**
 * A file message: its name and size in texts of [textColor] and [fileSizeColor], on the bubble
 * [backgroundDrawable] filled with [backgroundColor].
 */
public data class FileCellState(
    val fileName: String = "",
    val fileSize: Long = 0,
    @ColorInt val textColor: Int = 0,
    @ColorInt val fileSizeColor: Int = 0,
    @ColorInt val backgroundColor: Int = 0,
    @DrawableRes val backgroundDrawable: Int = R.drawable.zma_bubble_standalone_left,
)

public class FileCellRendering(builder: Builder = Builder()) {
    public val state: FileCellState = builder.state
    public val onCellClicked: () -> Unit = builder.onCellClicked

    public fun toBuilder(): Builder = Builder(this)

    public class Builder() {
        internal var state = FileCellState()
        internal var onCellClicked: () -> Unit = {}

        // Copies both the state and the callback, so toBuilder() followed by build() keeps
        // everything the rendering had.
        internal constructor(rendering: FileCellRendering) : this() {
            state = rendering.state
            onCellClicked = rendering.onCellClicked
        }

        // Applies the update to the current state at once, so chained calls see each other's
        // changes.
        public fun state(stateUpdate: (FileCellState) -> FileCellState): Builder = apply { state = stateUpdate(state) }

        public fun onCellClicked(listener: () -> Unit): Builder = apply { onCellClicked = listener }

        public fun build(): FileCellRendering = FileCellRendering(this)
    }
}

public class FileCellView(context: Context) : LinearLayout(context) {
    internal var rendering = FileCellRendering()
        private set
    private val nameView = context.paddedTextView()
    private val sizeView = context.paddedTextView()

    init {
        orientation = VERTICAL
        addView(nameView)
        addView(sizeView)
        setOnClickListener { rendering.onCellClicked() }
    }

    public fun render(renderingUpdate: (FileCellRendering) -> FileCellRendering) {
        rendering = renderingUpdate(rendering)
        val state = rendering.state
        nameView.text = state.fileName
        nameView.setTextColor(state.textColor)
        // formatShortFileSize turns the byte count into short text with a unit, worded for the
        // context's locale.
        sizeView.text = Formatter.formatShortFileSize(context, state.fileSize)
        sizeView.setTextColor(state.fileSizeColor)
        setBubble(state.backgroundDrawable, state.backgroundColor)
    }
}
