/*
 * Converts the service's DTOs into model users, conversations and messages, and text messages back
 * into DTOs. A user maps its conversations through toConversation, which maps each message through
 * MessageListMapper.toMessage, so every message from the service arrives as Sent with its receive
 * time as its creation time. merge and isSameMessage let a message from the service take the place
 * of a local one while keeping the local id and creation time. normalized then drops duplicate ids
 * and orders messages by receive time.
 */
package zendesk.conversationkit.android.model

import zendesk.conversationkit.android.internal.rest.model.AppUserDto
import zendesk.conversationkit.android.internal.rest.model.ConversationDto
import zendesk.conversationkit.android.internal.rest.model.MessageDto
import zendesk.conversationkit.android.internal.rest.model.MessagesResponseDto

/**
 * Turns the service's messages into the model's and back, and matches messages of a conversation.
 */
internal object MessageListMapper {

    /** Two messages are the same when their ids or their local ids match. */
    fun isSameMessage(message: Message, other: Message): Boolean =
        message.id == other.id || message.localId == other.localId

    /**
     * [message] as it belongs in [conversation]: where the conversation holds the same message,
     * its local id and creation time are kept, so it stays linked to the local request and in place.
     */
    fun merge(message: Message, conversation: Conversation): Message =
        conversation.messages.firstOrNull { isSameMessage(it, message) }
            ?.let { local -> message.copy(localId = local.localId, created = local.created ?: message.created) }
            ?: message

    /**
     * A message the service accepted. Its author is [displayAuthor] when given, and its local id
     * [localId] when given, else the service's id.
     */
    fun toMessage(messageDto: MessageDto, displayAuthor: Author? = null, localId: String? = null): Message {
        // A missing receive time becomes 0.0 and is used for both created and received, so such a
        // message sorts first under normalized.
        val received = messageDto.received ?: 0.0
        // A missing id throws IllegalArgumentException. Content is picked by the wire type:
        // "image" and "file" take the media fields, with a missing size read as 0, and any other
        // type becomes text, empty when absent. The local id falls back to the service id, so a
        // message from elsewhere still has one for isSameMessage.
        return Message(
            id = requireNotNull(messageDto.id) { "A message from the service has no id." },
            author = displayAuthor ?: Author(messageDto.authorId.orEmpty(), messageDto.name.orEmpty()),
            status = MessageStatus.Sent(),
            created = received,
            received = received,
            content = when (messageDto.type) {
                "image" -> MessageContent.Image(
                    messageDto.mediaUrl.orEmpty(),
                    messageDto.mediaType.orEmpty(),
                    messageDto.mediaSize ?: 0,
                    messageDto.text,
                )
                "file" -> MessageContent.File(messageDto.mediaUrl.orEmpty(), messageDto.mediaSize ?: 0)
                else -> MessageContent.Text(messageDto.text.orEmpty())
            },
            localId = localId ?: messageDto.id,
            clientId = messageDto.clientId,
        )
    }

    /** The body of a text message to send; other kinds go up as files. */
    fun toSendMessageDto(message: Message): MessageDto = when (val content = message.content) {
        is MessageContent.Text -> MessageDto(type = "text", text = content.text)
        else -> throw IllegalArgumentException("${content::class.simpleName} messages are not sent as text.")
    }
}

/** The user the service describes, of the app [appId], authenticated by [authenticationType]. */
internal fun AppUserDto.toUser(appId: String, authenticationType: AuthenticationType?): User = User(
    id = id,
    appId = appId,
    externalId = externalId,
    firstName = givenName,
    lastName = surname,
    sessionToken = sessionToken,
    authenticationType = authenticationType,
    conversations = conversations.map { it.toConversation(id) },
)

/** The conversation the service describes, seen by the user [userId]. */
internal fun ConversationDto.toConversation(userId: String): Conversation {
    // Participants are built once and reused, so ownParticipant is the same instance as the
    // [userId] entry in the list, or null when that user isn't among them.
    val participants = participants.map { Participant(it.userId, it.unreadCount, it.lastRead) }
    return Conversation(
        id = id,
        isActive = isActive,
        participants = participants,
        ownParticipant = participants.find { it.id == userId },
        lastRead = lastRead,
        metadata = metadata,
        messages = messages.map { MessageListMapper.toMessage(it) },
        hasPrevious = hasPrevious ?: false,
    )
}

/**
 * Keeps hasPrevious as the service gave it, possibly null, while toConversation turns a null into
 * false.
 */
internal fun MessagesResponseDto.fromDto(): MessageList =
    MessageList(messages.map { MessageListMapper.toMessage(it) }, hasPrevious)

/** The conversation with each message once, oldest first. */
internal fun Conversation.normalized(): Conversation =
    copy(messages = messages.distinctBy { it.id }.sortedBy { it.received })
