package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

import zendesk.messaging.android.internal.model.ConversationEntry

/**
 * An in-memory cache bucket for [ConversationEntry] objects.
 */
internal class ConversationsListCache() {
    /**
     * Keyed by conversation id. getEntriesById returns a copy, so later writes never change a map
     * already handed out.
     */
    private val entriesById = mutableMapOf<String, ConversationEntry>()

    /**
     * Removes any cached [ConversationEntry] objects.
     */
    fun clear() = entriesById.clear()

    /**
     * Retrieves all the [ConversationEntry] objects contained in this cache.
     *
     * @return all the cached [ConversationEntry] objects
     */
    fun getEntriesById() = entriesById.toMap()

    /**
     * Returns a [ConversationEntry] object with the specified [conversationId] as a key.
     *
     * @param conversationId the entry ID
     * @return the [ConversationEntry] object associated with the ID, null if not present
     */
    fun getEntry(conversationId: String): ConversationEntry? {
        return entriesById[conversationId]
    }

    /**
     *  Add a list of [ConversationEntry] to the cache.
     */
    fun addEntries(conversationEntries: List<ConversationEntry>) {
        // A repeated id keeps the last entry, both within the list and over cached ones; an empty
        // list changes nothing.
        conversationEntries.forEach { entry -> entriesById[entry.id] = entry }
    }
}
