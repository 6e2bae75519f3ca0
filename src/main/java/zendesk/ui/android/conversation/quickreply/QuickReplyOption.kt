package zendesk.ui.android.conversation.quickreply

/**
 * Data class representing a single quick reply option
 */
public data class QuickReplyOption(
    val id: String,
    val text: String
)
