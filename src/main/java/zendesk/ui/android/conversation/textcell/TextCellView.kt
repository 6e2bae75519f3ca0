/*
 * render swaps in the rendering from the update function and redraws the text, its bubble and the
 * action buttons. The tap and long-press listeners set in init read the rendering that is current
 * at event time, so they follow later renders.
 */
package zendesk.ui.android.conversation.textcell

import android.content.Context
import android.widget.LinearLayout
import zendesk.ui.android.conversation.actionbutton.showActionButtons
import zendesk.ui.android.paddedTextView
import zendesk.ui.android.setBubble

/**
 * A message's text in its bubble, with its action buttons below.
 */
public class TextCellView(context: Context) : LinearLayout(context) {
    internal var rendering = TextCellRendering()
        private set
    private val textView = context.paddedTextView()
    private val actionsView = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        addView(textView)
        addView(actionsView)
        textView.setOnClickListener { rendering.onCellClicked(rendering.state.messageText) }
        // Returning true consumes the long press, so Android does not also deliver a click to
        // onCellClicked.
        textView.setOnLongClickListener { rendering.onCellTextClicked(rendering.state.messageText).let { true } }
    }

    public fun render(renderingUpdate: (TextCellRendering) -> TextCellRendering) {
        rendering = renderingUpdate(rendering)
        val state = rendering.state
        textView.text = state.messageText
        textView.setTextColor(state.textColor)
        // The bubble goes on the text view only, so the action buttons sit outside it.
        textView.setBubble(state.bubbleResource, state.bubbleColor)
        actionsView.showActionButtons(
            state.actions,
            state.actionButtonBackgroundColor,
            state.actionButtonTextColor,
            state.actionButtonBorderColor,
            state.actionButtonBackgroundDisabledColor,
            rendering.onActionButtonClicked,
            rendering.onSendPostBackMessage,
        )
    }
}
