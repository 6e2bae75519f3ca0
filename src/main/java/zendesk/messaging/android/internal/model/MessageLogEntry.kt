/*
 * Describes what the message log shows: each message wrapped with its direction, its place in a
 * run from one author, the bubble shape to draw it with, and an optional avatar URL.
 */
package zendesk.messaging.android.internal.model

import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageStatus

/**
 * An entry of the message log.
 */
public sealed class MessageLogEntry {

    /** A [message] with where the log shows it. */
    public data class MessageContainer(
        val message: Message,
        val direction: MessageDirection,
        val position: MessagePosition,
        val shape: MessageShape,
        val avatarUrl: String? = null,
    ) : MessageLogEntry() {
        /**
         * Read from the wrapped message on each access, so it always matches that message.
         */
        val status: MessageStatus get() = message.status
    }
}

/** Whether a message came to the user or from them. */
public enum class MessageDirection {
    INBOUND,
    OUTBOUND
}

/** Where a message stands in a run of messages from one author. */
public enum class MessagePosition {
    STANDALONE,
    GROUP_TOP,
    GROUP_MIDDLE,
    GROUP_BOTTOM
}

/** The bubble shape a message is drawn with. */
public enum class MessageShape {
    STANDALONE,
    GROUP_TOP,
    GROUP_MIDDLE,
    GROUP_BOTTOM
}
