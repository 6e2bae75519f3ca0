package zendesk.conversationkit.android.model

/**
 * A field of a form message, with the [text] the user gave.
 */
public data class Field(
    val id: String,
    val label: String,
    val text: String = "",
)
