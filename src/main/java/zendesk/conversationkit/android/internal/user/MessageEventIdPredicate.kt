/*
 * Predicate that is true for any message whose id equals the id of the message carried by a
 * ReceiveMessage action.
 */
package zendesk.conversationkit.android.internal.user

import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.model.Message

internal class MessageEventIdPredicate(private val action: Action.ReceiveMessage) : (Message) -> Boolean {
    override fun invoke(message: Message) = message.id == action.message.id
}
