/*
 * Holds the entries shown in the list and their load-more status, defaulting to empty and NONE.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

import zendesk.messaging.android.internal.model.ConversationEntry
import zendesk.messaging.android.internal.model.ConversationEntry.LoadMoreStatus

internal data class ConversationsListState(
    val conversations: List<ConversationEntry> = emptyList(),
    val loadMoreStatus: LoadMoreStatus = LoadMoreStatus.NONE
)
