/*
 * Holds a quick reply option's id, text and colour, defaulting to empty strings and zero.
 */
package zendesk.ui.android.conversation.quickreply

import androidx.annotation.ColorInt

public data class QuickReplyOptionState(
    val id: String = "",
    val text: String = "",
    @ColorInt val color: Int = 0
)
