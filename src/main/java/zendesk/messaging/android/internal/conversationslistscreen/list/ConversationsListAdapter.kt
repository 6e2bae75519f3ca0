/*
 * Turns a list of conversation entries into RecyclerView rows of two kinds, chosen by each entry's
 * subtype. getItemViewType maps an entry to a ConversationsViewType ordinal, onCreateViewHolder
 * turns that ordinal back into a holder, and onBindViewHolder casts the item to match the holder.
 * Click and retry listeners sit in fields and are read through lambdas only when a click happens,
 * so they can be set before or after rows exist. List updates are diffed by ListAdapter with
 * ConversationEntryDiffCallback.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zendesk.messaging.android.internal.conversationslistscreen.conversation.ConversationCellFactory
import zendesk.messaging.android.internal.model.ConversationEntry
import zendesk.messaging.android.internal.model.ConversationEntry.ConversationItem
import zendesk.messaging.android.internal.model.ConversationEntry.LoadMore

internal class ConversationsListAdapter :
    ListAdapter<ConversationEntry, BaseConversationViewHolder>(ConversationEntryDiffCallback) {

    /**
     * Defaults do nothing, so clicks before a listener is set are ignored.
     */
    private var onListItemClickListener: (ConversationItem) -> Unit = {}
    private var onRetryClickListener: (LoadMore) -> Unit = {}

    fun setListItemClickListener(listItemClickListener: (ConversationItem) -> Unit) {
        this.onListItemClickListener = listItemClickListener
    }

    fun setRetryClickListener(retryClickListener: (LoadMore) -> Unit) {
        this.onRetryClickListener = retryClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseConversationViewHolder {
        // viewType is an ordinal from getItemViewType; for example, 1 gives LOAD_MORE and goes to
        // the else branch.
        return when (ConversationsViewType.values()[viewType]) {
            ConversationsViewType.CONVERSATION -> {
                ConversationViewHolder(
                    ConversationCellFactory.createConversationCellView(
                        parent = parent,
                        onListItemClickListener = { onListItemClickListener(it) }
                    )
                )
            }
            else -> LoadMoreViewHolder(ConversationCellFactory.createLoadMoreView(parent), { onRetryClickListener(it) })
        }
    }

    override fun onBindViewHolder(holder: BaseConversationViewHolder, position: Int) {
        if (holder is ConversationViewHolder) {
            // The cast holds because this holder is only created for CONVERSATION, which
            // getItemViewType returns only for ConversationItem.
            val item = getItem(position) as ConversationItem
            holder.bind(
                ConversationCellFactory.create(
                    item = item,
                    itemView = holder.itemView,
                    onListItemClickListener = { onListItemClickListener(it) }
                )
            )
        }
        if (holder is LoadMoreViewHolder) {
            val item = getItem(position) as LoadMore
            holder.bind(item)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Returns INVALID_TYPE for NO_POSITION without reading the list.
        if (position == RecyclerView.NO_POSITION) return RecyclerView.INVALID_TYPE
        return when (getItem(position)) {
            is ConversationItem -> ConversationsViewType.CONVERSATION.ordinal
            is LoadMore -> ConversationsViewType.LOAD_MORE.ordinal
        }
    }
}
