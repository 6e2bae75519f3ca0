/*
 * Orders messages in ascending order of their received value, compared with compareValues.
 */
package zendesk.conversationkit.android.internal.user

import zendesk.conversationkit.android.model.Message

internal class MessageOrderComparator : Comparator<Message> {
    override fun compare(o1: Message, o2: Message) = compareValues(o1.received, o2.received)
}
