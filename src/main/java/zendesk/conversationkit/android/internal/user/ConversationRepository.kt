/*
 * Holds conversations in memory in a map keyed by conversation id, so they are lost with the
 * instance.
 */
package zendesk.conversationkit.android.internal.user

import zendesk.conversationkit.android.model.Conversation

/**
 * Keeps the user's conversations by id, in memory.
 */
internal class ConversationRepository {
    private val conversations = mutableMapOf<String, Conversation>()

    fun getConversation(conversationId: String): Conversation? = conversations[conversationId]

    /**
     * Replaces any conversation already held under the same id.
     */
    fun saveConversation(conversation: Conversation) {
        conversations[conversation.id] = conversation
    }

    fun delete(conversationId: String) {
        conversations.remove(conversationId)
    }

    fun clear() {
        conversations.clear()
    }
}
