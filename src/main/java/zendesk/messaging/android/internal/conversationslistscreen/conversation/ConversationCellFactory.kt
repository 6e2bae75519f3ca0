/*
 * Creates the list's row views and fills a row's state from a ConversationItem. Both row views
 * fill the parent's width and wrap their height. The row's click listener is attached in create,
 * each time a row is bound, rather than when its view is made.
 */
package zendesk.messaging.android.internal.conversationslistscreen.conversation

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import zendesk.messaging.R
import zendesk.messaging.android.internal.model.ConversationEntry.ConversationItem
import zendesk.ui.android.common.loadmore.LoadMoreView
import zendesk.ui.android.conversations.cell.ConversationCellState
import zendesk.ui.android.conversations.cell.ConversationCellView

/**
 * Builds the views of the conversations list and the state a conversation row shows.
 */
internal object ConversationCellFactory {

    @Suppress("UNUSED_PARAMETER")
    fun createConversationCellView(
        parent: ViewGroup,
        onListItemClickListener: (ConversationItem) -> Unit
    ): ConversationCellView = ConversationCellView(parent.context).apply { layoutParams = rowLayoutParams() }

    fun createLoadMoreView(parent: ViewGroup): LoadMoreView =
        LoadMoreView(parent.context).apply { layoutParams = rowLayoutParams() }

    /**
     * The row's state for [item]; a tap on [itemView] hands [item] to [onListItemClickListener].
     */
    fun create(
        item: ConversationItem,
        itemView: View,
        onListItemClickListener: (ConversationItem) -> Unit
    ): ConversationCellState {
        // Setting the listener on every bind replaces the one before, so a reused view always
        // reports the item it now shows.
        itemView.setOnClickListener { onListItemClickListener(item) }
        val context = itemView.context
        // Colours are resolved from resources through the view's context on each bind, not cached
        // in the factory.
        return ConversationCellState(
            participantName = item.participantName,
            lastMessage = item.lastMessage,
            dateTimestamp = item.dateTimestamp,
            unreadMessagesCount = item.unreadMessagesCount,
            textColor = ContextCompat.getColor(context, R.color.textColor),
            unreadBadgeColor = ContextCompat.getColor(context, R.color.zma_color_message),
        )
    }

    /**
     * Rows fill the parent's width and take the height of their content.
     */
    private fun rowLayoutParams() =
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
