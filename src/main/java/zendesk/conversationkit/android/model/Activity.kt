/*
 * Enumerations for who acts in a conversation and what they do, with the wire strings the service
 * uses for authors and for the activities the user sends.
 */
package zendesk.conversationkit.android.model

/** Who wrote a message or did an activity. */
public enum class AuthorType(public val value: String) {
    USER("user"),
    BUSINESS("business"),
}

/** What someone did in a conversation. */
public enum class ActivityType { TYPING_START, TYPING_STOP, CONVERSATION_READ }

/** An activity the user tells the business about, by its [type] on the wire. */
public enum class ActivityData(public val type: String) {
    /**
     * The string sent is [type], not the enum name.
     */
    TYPING_START("typing:start"),
    TYPING_STOP("typing:stop"),
    CONVERSATION_READ("conversation:read"),
}

/**
 * Someone's activity in a conversation, at [timestamp] (seconds since the epoch).
 */
public data class ActivityEvent(
    val conversationId: String,
    val type: ActivityType,
    val authorId: String? = null,
    val authorType: AuthorType? = null,
    val timestamp: Double? = null,
)
