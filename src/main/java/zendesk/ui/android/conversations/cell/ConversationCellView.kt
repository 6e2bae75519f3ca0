/*
 * Shows one conversation row. render takes a whole ConversationCellState rather than an update
 * function, stores it, and writes every field to its text view. The unread count goes in a tinted
 * badge.
 */
package zendesk.ui.android.conversations.cell

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import zendesk.ui.android.R
import zendesk.ui.android.paddedTextView

/**
 * A row of the conversations list: who the conversation is with, its last message, when, and how
 * many messages are unread.
 */
public data class ConversationCellState(
    val participantName: String = "",
    val lastMessage: String = "",
    val dateTimestamp: String = "",
    val unreadMessagesCount: Int = 0,
    @ColorInt val textColor: Int = 0,
    @ColorInt val unreadBadgeColor: Int = 0,
)

public class ConversationCellView(context: Context) : LinearLayout(context) {
    internal var state = ConversationCellState()
        private set
    private val nameView = context.paddedTextView()
    private val lastMessageView = context.paddedTextView()
    private val timestampView = context.paddedTextView()
    private val unreadView = context.paddedTextView().apply { setBackgroundResource(R.drawable.zma_bubble_standalone_left) }

    init {
        orientation = VERTICAL
        listOf(nameView, lastMessageView, timestampView, unreadView).forEach { addView(it) }
    }

    public fun render(state: ConversationCellState) {
        this.state = state
        nameView.text = state.participantName
        lastMessageView.text = state.lastMessage
        timestampView.text = state.dateTimestamp
        // The three texts share one colour; the badge text is fixed to white below.
        listOf(nameView, lastMessageView, timestampView).forEach { it.setTextColor(state.textColor) }
        // Written as plain digits, so 3 shows as "3" and large counts are not shortened.
        unreadView.text = state.unreadMessagesCount.toString()
        unreadView.setTextColor(Color.WHITE)
        unreadView.backgroundTintList = ColorStateList.valueOf(state.unreadBadgeColor)
        // The badge shows only for a count above zero. Zero or a negative count hides it and frees
        // its space.
        unreadView.visibility = if (state.unreadMessagesCount > 0) VISIBLE else GONE
    }
}
