/*
 * A sealed hierarchy of the actions a message can offer: every kind carries an id, and each
 * subclass adds the text and target it needs, so a when over MessageAction can be exhaustive.
 */
package zendesk.conversationkit.android.model

/**
 * A button or reply offered with a message.
 */
public sealed class MessageAction {
    /**
     * Shared by every kind, so actions of any subclass can be matched by id without checking their
     * type.
     */
    public abstract val id: String

    /** Opens [uri]. */
    public data class Link(override val id: String, val text: String, val uri: String) : MessageAction()

    /** Sends [text] back to the business, which answers it. */
    public data class Postback(
        override val id: String,
        val text: String,
        val isLoading: Boolean = false,
    ) : MessageAction()

    /** Opens [uri] in a web view, or [fallback] where there is none. */
    public data class WebView(
        override val id: String,
        val text: String,
        val uri: String,
        val fallback: String,
    ) : MessageAction()

    /** A quick reply: sends [text] as the user's message. */
    public data class Reply(override val id: String, val text: String) : MessageAction()

    /** Asks the user to share their location. */
    public data class LocationRequest(override val id: String, val text: String) : MessageAction()
}
