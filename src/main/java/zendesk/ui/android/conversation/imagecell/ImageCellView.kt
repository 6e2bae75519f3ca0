/*
 * render swaps in the rendering from the update function. It then redraws the bubble, image, error
 * text, progress bar, message text and action buttons. The image tap listener set in init reads
 * the rendering that is current at tap time.
 */
package zendesk.ui.android.conversation.imagecell

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import zendesk.ui.android.conversation.actionbutton.showActionButtons
import zendesk.ui.android.dp
import zendesk.ui.android.paddedTextView
import zendesk.ui.android.setBubble
import zendesk.ui.android.showImageFrom

/**
 * An image message in its bubble: the image (its local copy, else the picture fetched from its URL, or the
 * error text when neither can be read), the message text, a progress bar while it is sent, and its action buttons.
 */
public class ImageCellView(context: Context) : LinearLayout(context) {
    internal var rendering = ImageCellRendering()
        private set
    private val imageView = ImageView(context).apply {
        layoutParams = LayoutParams(context.dp(200), context.dp(150))
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    private val errorView = context.paddedTextView()
    private val progressView = ProgressBar(context)
    private val textView = context.paddedTextView()
    private val actionsView = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        listOf(imageView, errorView, progressView, textView, actionsView).forEach { addView(it) }
        // With no imageUri the callback receives the text "null", since toString on a null
        // reference gives that.
        imageView.setOnClickListener { rendering.onImageCellClicked(rendering.state.imageUri.toString()) }
    }

    public fun render(renderingUpdate: (ImageCellRendering) -> ImageCellRendering) {
        rendering = renderingUpdate(rendering)
        val state = rendering.state
        setBubble(state.direction.bubbleResource, state.backgroundColor)
        // The local copy wins when present; with both uris null, the image is cleared.
        imageView.setImageURI(state.localUri ?: state.imageUri)
        imageView.contentDescription = state.imageUri?.toString()
        errorView.text = state.errorText
        errorView.setTextColor(state.errorColor)
        // A deferred check that reads the drawable when called, either right away or after the
        // remote load. It shows the error only if there is still no image and an error text is
        // set.
        val showError = { errorView.visibility = if (imageView.drawable == null && state.errorText.isNotEmpty()) VISIBLE else GONE }
        // A remote load happens only if the uri left no drawable and parses as an HTTP or HTTPS
        // URL. A content uri, for one, gives null here.
        val remote = state.imageUri?.toString()?.toHttpUrlOrNull()?.takeIf { imageView.drawable == null }
        // Hidden first, so an error from an earlier render does not stay up while the image loads.
        errorView.visibility = GONE
        if (remote == null) showError() else imageView.showImageFrom(remote, showError)
        progressView.visibility = if (state.isPending) VISIBLE else GONE
        textView.text = state.messageText
        textView.setTextColor(state.textColor)
        textView.visibility = if (state.messageText.isNullOrEmpty()) GONE else VISIBLE
        actionsView.showActionButtons(
            state.actions,
            state.backgroundColor,
            state.textColor,
            state.actionButtonBorderColor,
            state.actionButtonBackgroundDisabledColor,
            rendering.onActionButtonClicked,
            rendering.onSendPostBackMessage,
        )
    }
}
