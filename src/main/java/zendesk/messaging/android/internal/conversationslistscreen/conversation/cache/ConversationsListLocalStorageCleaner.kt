package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

/**
 * Suspending, so implementations can perform storage I/O off the caller's thread.
 */
internal interface ConversationsListLocalStorageCleaner {

    /**
     * Wipe out all the stored UI persistence states
     */
    suspend fun clear()
}
