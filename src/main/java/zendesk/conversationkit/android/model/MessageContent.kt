/*
 * A sealed set of the content kinds a message can hold. Text, image and carousel content can carry
 * actions. File refers to a file already on the server, and FileUpload to one still on this
 * device, described by its uri, name, size and MIME type.
 */
package zendesk.conversationkit.android.model

/**
 * What a [Message] holds.
 */
public sealed class MessageContent {

    /**
     * A text message, optionally offering [actions] with it.
     */
    public data class Text(
        val text: String,
        val actions: List<MessageAction>? = null,
    ) : MessageContent()

    /** An image on the server; [localUri] points at this device's copy when there is one. */
    public data class Image(
        val mediaUrl: String,
        val mediaType: String,
        val mediaSize: Long = 0,
        val text: String? = null,
        val localUri: String? = null,
        val actions: List<MessageAction>? = null,
    ) : MessageContent()

    /** A file on the server. */
    public data class File(
        val mediaUrl: String,
        val mediaSize: Long = 0,
    ) : MessageContent()

    /** A file of this device on its way to the server. */
    public data class FileUpload(
        val uri: String,
        val name: String,
        val size: Long,
        val mimeType: String,
    ) : MessageContent()

    /** Cards shown side by side. */
    public data class Carousel(
        val items: List<MessageItem>,
    ) : MessageContent()
}

/**
 * One card of a [MessageContent.Carousel].
 */
public data class MessageItem(
    val title: String,
    val description: String? = null,
    val mediaUrl: String? = null,
    val mediaType: String? = null,
    val actions: List<MessageAction> = emptyList(),
)
