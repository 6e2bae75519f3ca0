/*
 * Predicate that is true for any conversation whose id equals the id of the conversation given at
 * construction.
 */
package zendesk.conversationkit.android.internal.user

import zendesk.conversationkit.android.model.Conversation

internal class ConversationIdPredicate(private val conversation: Conversation) : (Conversation) -> Boolean {
    override fun invoke(other: Conversation) = other.id == conversation.id
}
