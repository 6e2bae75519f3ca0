/*
 * Hands out one fixed CoroutineDispatcher, Dispatchers.IO unless the constructor is given another,
 * and the same one on every call.
 */
package zendesk.conversationkit.android.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatcher the conversation kit runs its actions on.
 */
internal class ConversationKitDispatchers(private val dispatcher: CoroutineDispatcher = Dispatchers.IO) {
    fun dispatcher(): CoroutineDispatcher = dispatcher
}
