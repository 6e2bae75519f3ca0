package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

/**
 * Reads and writes UI state per conversation, keyed by conversation id; get returns null when no
 * state is available.
 */
internal interface ConversationsListLocalStorageIO {

    /**
     * Fetch an unique Conversation UI View persistence
     *
     * @param conversationId Id of the Conversation to get the persistence into the UI View
     */
    suspend fun getConversationsListPersistence(conversationId: String): ConversationsListUIPersistenceItem?

    /**
     * Set a unique Conversation UI View persistence
     *
     * @param conversationUIPersistence Unique Conversation UI View persistence identified by its Id
     */
    suspend fun setConversationsListPersistence(conversationUIPersistence: ConversationsListUIPersistenceItem)
}
