/*
 * Maps a message to a copy with a failed status built from the error when its localId equals the
 * send action's message localId; every other message is returned unchanged.
 */
package zendesk.conversationkit.android.internal.user

import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageStatus

internal class MessageFailureMapper(private val action: Action.SendMessage, private val error: Throwable) : (Message) -> Message {
    override fun invoke(message: Message) = if (message.localId == action.message.localId) message.copy(status = MessageStatus.failed(error)) else message
}
