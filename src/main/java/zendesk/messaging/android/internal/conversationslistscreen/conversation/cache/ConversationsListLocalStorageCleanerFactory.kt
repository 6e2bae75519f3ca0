/*
 * Builds a storage cleaner whose clear runs on the given dispatcher, IO unless another is passed,
 * against a store created under a fixed id that serializes values as JSON through Moshi.
 */
package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

import android.content.Context
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import zendesk.storage.android.StorageFactory
import zendesk.storage.android.StorageType

internal class ConversationsListLocalStorageCleanerFactory(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    fun createCleaner(): ConversationsListLocalStorageCleaner {
        // A fresh Moshi instance with no custom adapters backs the Complex storage type, so stored
        // values go through MoshiStorageAdapter as JSON strings.
        val jsonAdapter = MoshiStorageAdapter(
            Moshi.Builder().build()
        )
        return ConversationsListLocalStorageCleanerImpl(
            ioDispatcher = dispatcher,
            storage = StorageFactory.create(
                id = "zendesk.messaging.android.internal.conversationslistscreen",
                applicationContext = context,
                storageType = StorageType.Complex(jsonAdapter)
            )
        )
    }
}
