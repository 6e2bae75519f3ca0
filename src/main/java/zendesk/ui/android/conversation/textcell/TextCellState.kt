/*
 * Holds what TextCellView draws: the message text and its colour, the bubble drawable and its
 * colour, and the actions with the colours handed to showActionButtons. copy is the usual way to
 * change one of them in a state update.
 */
package zendesk.ui.android.conversation.textcell

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import zendesk.ui.android.R
import zendesk.ui.android.conversation.actionbutton.ActionButton

public data class TextCellState(
    val messageText: String = "",
    val actions: List<ActionButton>? = null,
    @ColorInt val bubbleColor: Int = 0,
    @ColorInt val textColor: Int = 0,
    @DrawableRes val bubbleResource: Int = R.drawable.zma_bubble_standalone_left,
    @ColorInt val actionButtonBackgroundColor: Int = 0,
    @ColorInt val actionButtonTextColor: Int = 0,
    @ColorInt val actionButtonBorderColor: Int = 0,
    @ColorInt val actionButtonBackgroundDisabledColor: Int = 0,
)
