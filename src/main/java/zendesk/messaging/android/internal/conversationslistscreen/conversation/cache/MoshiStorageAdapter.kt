/*
 * Adapts Moshi to the storage Serializer, converting values of a given class to and from JSON
 * strings.
 */
package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

import com.squareup.moshi.Moshi
import zendesk.storage.android.Serializer

internal class MoshiStorageAdapter(private val moshi: Moshi) : Serializer {
    /**
     * Any exception thrown while parsing is turned into null, so malformed stored JSON reads the
     * same as a missing value.
     */
    override fun <T> deserialize(source: String, type: Class<T>): T? =
        try {
            moshi.adapter(type).fromJson(source)
        } catch (exception: Exception) {
            null
        }

    override fun <T> serialize(data: T, type: Class<T>): String =
        moshi.adapter(type).toJson(data)
}
