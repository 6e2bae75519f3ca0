package zendesk.conversationkit.android.model

/**
 * A conversation between the user and the business.
 */
public data class Conversation(
    val id: String,
    val isActive: Boolean = true,
    val participants: List<Participant> = emptyList(),
    val ownParticipant: Participant? = null,
    val lastRead: Double? = null,
    val metadata: Map<String, Any>? = null,
    val messages: List<Message> = emptyList(),
    val hasPrevious: Boolean = false,
)

/**
 * A user taking part in a conversation, with what they have not read yet.
 */
public data class Participant(
    val id: String,
    val unreadCount: Int = 0,
    val lastRead: Double? = null,
)

/** Who a new conversation is for. */
public enum class ConversationType { PERSONAL }

/** One page of the user's conversations; [hasMore] tells whether another follows. */
public data class ConversationsPagination(val conversations: List<Conversation>, val hasMore: Boolean)

/** One page of a conversation's messages; [hasPrevious] tells whether older ones exist. */
public data class MessageList(val messages: List<Message>, val hasPrevious: Boolean?)
