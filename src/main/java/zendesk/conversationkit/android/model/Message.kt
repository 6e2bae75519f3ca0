package zendesk.conversationkit.android.model

import java.util.UUID

/**
 * A message of a conversation.
 *
 * @property created when the message was created, in seconds since the epoch: this device's time for its
 * own messages, the server's for those that came from elsewhere
 * @property received when the server received the message, in seconds since the epoch
 * @property localId the id this device gave the message before the server knew it
 * @property clientId the id of the client that sent the message, when the server tells it
 */
public data class Message(
    val id: String,
    val author: Author,
    val status: MessageStatus,
    val created: Double?,
    val received: Double,
    val content: MessageContent,
    val localId: String = UUID.randomUUID().toString(),
    val clientId: String? = null,
)

/**
 * The author of a [Message].
 */
public data class Author(
    val id: String,
    val displayName: String = "",
)
