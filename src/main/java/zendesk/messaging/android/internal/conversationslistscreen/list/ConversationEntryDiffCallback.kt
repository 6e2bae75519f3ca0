/*
 * Lets DiffUtil match entries by id and rebind a row only when its entry changed.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

import androidx.recyclerview.widget.DiffUtil
import zendesk.messaging.android.internal.model.ConversationEntry

internal object ConversationEntryDiffCallback :
    DiffUtil.ItemCallback<ConversationEntry>() {
    override fun areItemsTheSame(
        oldItem: ConversationEntry,
        newItem: ConversationEntry
    ): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(
        oldItem: ConversationEntry,
        newItem: ConversationEntry
    ): Boolean {
        // Uses equals, so any difference, not just in id, triggers a rebind.
        return oldItem == newItem
    }
}
