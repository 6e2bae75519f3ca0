/*
 * Predicate that is true for any message whose id equals the id of the message in a SendMessage
 * action; processSendMessage uses it to upsert the network copy.
 */
package zendesk.conversationkit.android.internal.user

import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.model.Message

internal class MessageActionIdPredicate(private val action: Action.SendMessage) : (Message) -> Boolean {
    override fun invoke(message: Message) = message.id == action.message.id
}
