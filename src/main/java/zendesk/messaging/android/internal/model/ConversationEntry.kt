/*
 * Rows of the conversations list: conversation items and a load-more row, each with an id.
 */
package zendesk.messaging.android.internal.model

/**
 * A row of the conversations list.
 */
internal sealed class ConversationEntry {
    /**
     * Lets the list tell rows apart by id, whatever their kind.
     */
    abstract val id: String

    data class ConversationItem(
        override val id: String,
        val participantName: String,
        val lastMessage: String,
        val dateTimestamp: String,
        val unreadMessagesCount: Int = 0,
    ) : ConversationEntry()

    /** The last row, showing whether older conversations are loading or failed to. */
    data class LoadMore(
        val text: String,
        val status: LoadMoreStatus,
        override val id: String = "load_more",
    ) : ConversationEntry()

    /**
     * Every LoadMore built with the default id shares the same id.
     */
    enum class LoadMoreStatus {
        LOADING,
        FAILED,
        NONE
    }
}
