/*
 * Renders a message's action buttons as rounded, bordered Buttons in a LinearLayout and routes
 * each tap to either a link callback or a postback callback.
 */
package zendesk.ui.android.conversation.actionbutton

import android.graphics.drawable.GradientDrawable
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import zendesk.ui.android.dp

/**
 * A button under a message: it opens [uri] (of the source [type]) or, with an [actionId], sends a
 * postback. An unsupported one is shown disabled.
 */
public data class ActionButton(
    val text: String,
    val uri: String? = null,
    val type: String? = null,
    val actionId: String? = null,
    val isLoading: Boolean = false,
    val fallback: String? = null,
    val isSupported: Boolean = true,
)

/**
 * Shows [buttons] in this layout. A tap on one with a uri calls [onActionButtonClicked] with the uri
 * and its type, on one with an action id [onSendPostBackMessage] with the id and its text.
 */
@Suppress("LongParameterList")
internal fun LinearLayout.showActionButtons(
    buttons: List<ActionButton>?,
    @ColorInt backgroundColor: Int,
    @ColorInt textColor: Int,
    @ColorInt borderColor: Int,
    @ColorInt disabledBackgroundColor: Int,
    onActionButtonClicked: (String, String) -> Unit,
    onSendPostBackMessage: (String, String) -> Unit,
) {
    /**
     * Clears earlier buttons first, so calling again with a new list replaces them; a null or
     * empty list leaves the layout empty.
     */
    removeAllViews()
    buttons.orEmpty().forEach { actionButton ->
        addView(Button(context).apply {
            text = actionButton.text
            // Disabled while unsupported or loading; a disabled Button receives no clicks and
            // takes the disabled background.
            isEnabled = actionButton.isSupported && !actionButton.isLoading
            setTextColor(textColor)
            background = GradientDrawable().apply {
                setColor(if (isEnabled) backgroundColor else disabledBackgroundColor)
                setStroke(context.dp(1), borderColor)
                cornerRadius = context.dp(8).toFloat()
            }
            setOnClickListener {
                when {
                    // A uri takes precedence over an action id when both are set; a missing type
                    // becomes an empty string, and a button with neither does nothing.
                    actionButton.uri != null -> onActionButtonClicked(actionButton.uri, actionButton.type.orEmpty())
                    actionButton.actionId != null -> onSendPostBackMessage(actionButton.actionId, actionButton.text)
                }
            }
        })
    }
}
