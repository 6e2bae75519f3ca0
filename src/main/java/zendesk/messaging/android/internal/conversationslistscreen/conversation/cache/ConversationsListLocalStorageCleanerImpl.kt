/*
 * Clears the whole backing storage, first switching to the injected dispatcher so callers may
 * invoke it from any coroutine context.
 */
package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import zendesk.storage.android.Storage

internal class ConversationsListLocalStorageCleanerImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val storage: Storage
) : ConversationsListLocalStorageCleaner {

    override suspend fun clear() = withContext(ioDispatcher) {
        storage.clear()
    }
}
