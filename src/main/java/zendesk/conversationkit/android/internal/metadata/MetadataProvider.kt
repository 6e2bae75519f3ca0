/*
 * Gathers conversation tags, in insertion order and without duplicates, and conversation fields by
 * key, where later values replace earlier ones. It merges both into one metadata map.
 * updateMetadata lays that map over a conversation's own metadata, so for equal keys the values
 * set here win.
 */
package zendesk.conversationkit.android.internal.metadata

/**
 * Holds the conversation tags and fields the app set, sent as metadata with the next conversation.
 */
internal class MetadataProvider {
    private val tags = linkedSetOf<String>()
    private val fields = linkedMapOf<String, Any>()

    fun addTags(tags: List<String>) {
        this.tags.addAll(tags)
    }

    fun removeTags(tags: List<String>) {
        this.tags.removeAll(tags)
    }

    fun clearTags() {
        tags.clear()
    }

    fun addConversationFields(fields: Map<String, Any>) {
        this.fields.putAll(fields)
    }

    fun clearConversationFields() {
        fields.clear()
    }

    /** The fields by id, and the tags under "tags" when there are any. */
    fun getMetadata(): Map<String, Any> =
        if (tags.isEmpty()) fields.toMap() else fields + (TAGS_KEY to tags.toList())

    /** A conversation's [metadata] with the tags and fields set here put over it. */
    fun updateMetadata(metadata: Map<String, Any>?): Map<String, Any> = metadata.orEmpty() + getMetadata()

    private companion object {
        // A field keyed "tags" is replaced by the tag list whenever any tags are set.
        const val TAGS_KEY = "tags"
    }
}
