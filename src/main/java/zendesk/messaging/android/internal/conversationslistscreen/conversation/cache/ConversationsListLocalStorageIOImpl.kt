/*
 * Reads and writes per-conversation UI persistence items in a storage keyed by conversation id,
 * with every access moved onto the injected dispatcher.
 */
package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import zendesk.storage.android.Storage

internal class ConversationsListLocalStorageIOImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val storage: Storage
) : ConversationsListLocalStorageIO {

    override suspend fun getConversationsListPersistence(conversationId: String): ConversationsListUIPersistenceItem? =
        withContext(ioDispatcher) {
            storage.get(conversationId, ConversationsListUIPersistenceItem::class.java)
        }

    override suspend fun setConversationsListPersistence(conversationUIPersistence: ConversationsListUIPersistenceItem) =
        withContext(ioDispatcher) {
            // The key is taken from the item's own conversationId, the same value that
            // getConversationsListPersistence receives as its lookup key.
            storage.set(
                conversationUIPersistence.conversationId,
                conversationUIPersistence,
                ConversationsListUIPersistenceItem::class.java
            )
        }
}
