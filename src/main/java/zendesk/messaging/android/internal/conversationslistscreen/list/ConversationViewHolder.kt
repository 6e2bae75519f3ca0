/*
 * Holds one conversation cell view and repaints it from a prepared cell state each time the
 * adapter binds a row.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

import zendesk.ui.android.conversations.cell.ConversationCellState
import zendesk.ui.android.conversations.cell.ConversationCellView

internal class ConversationViewHolder(private val conversationCellView: ConversationCellView) :
    BaseConversationViewHolder(conversationCellView) {

    fun bind(conversationCellState: ConversationCellState) {
        conversationCellView.render(conversationCellState)
    }
}
