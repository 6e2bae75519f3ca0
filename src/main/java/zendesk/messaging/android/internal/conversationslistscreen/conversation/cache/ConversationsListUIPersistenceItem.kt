package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

/**
 * What the conversations list keeps of one conversation's row between runs.
 */
internal data class ConversationsListUIPersistenceItem(
    val conversationId: String,
    val lastMessage: String? = null,
)
