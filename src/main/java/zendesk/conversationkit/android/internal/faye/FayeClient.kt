/*
 * Keeps one WebSocket to the realtime service, opened with the stored user's Authorization header,
 * and passes pushed messages to the coroutines awaiting them. connect opens the socket and
 * suspends until the listener sees it open or fail. Listener events become
 * Action.ChangeConnectionStatus calls on onAction. Each message id gets a CompletableDeferred in
 * messages, made by whichever of onMessage or awaitMessage reaches that id first, so a push may
 * arrive before or after the wait starts.
 */
package zendesk.conversationkit.android.internal.faye

import com.squareup.moshi.Moshi
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.app.AppRepository
import zendesk.conversationkit.android.internal.rest.model.MessageDto
import zendesk.conversationkit.android.internal.rest.toAuthorizationHeader
import zendesk.conversationkit.android.model.ConnectionStatus
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageListMapper
import zendesk.logger.Logger

/** An event the realtime service pushes: a [message] stored in [conversationId]. */
internal data class RealtimeEventDto(val type: String, val conversationId: String, val message: MessageDto? = null)

/**
 * The realtime connection of the stored user to the messaging service at [realtimeUrl]: it holds
 * the messages the service pushes until someone awaits them, and reports the connection opening,
 * closing and failing to [onAction] as [Action.ChangeConnectionStatus].
 */
internal class FayeClient(
    private val realtimeUrl: String,
    private val appRepository: AppRepository,
    private val okHttpClient: OkHttpClient,
    moshi: Moshi,
    private val onAction: (Action) -> Unit = {},
) {
    private val eventAdapter = moshi.adapter(RealtimeEventDto::class.java)
    // Keyed by message id; awaitMessage removes an entry once its value arrives, and disconnect
    // clears all entries.
    private val messages = ConcurrentHashMap<String, CompletableDeferred<MessageDto>>()
    // Read and written only under this object's lock; null when no connection is open or opening.
    private var webSocket: WebSocket? = null

    /**
     * Connects as the stored user and returns once the connection is open or has failed; without a
     * user, or when connected already, does nothing.
     */
    suspend fun connect() {
        // Completed by onOpen or by onFailure, so connect resumes whether the socket opens or
        // fails.
        val opened = CompletableDeferred<Unit>()
        synchronized(this) {
            // Returns at once while a socket exists, so a second connect does not open another
            // connection.
            if (webSocket != null) return
            val user = appRepository.getUser() ?: return
            val request = Request.Builder().url(realtimeUrl).header("Authorization", user.toAuthorizationHeader()).build()
            webSocket = okHttpClient.newWebSocket(request, listener(opened))
        }
        // Awaited after the lock is released, because suspending inside a synchronized block is
        // not allowed and the listener needs the same lock to report.
        opened.await()
    }

    private fun listener(opened: CompletableDeferred<Unit>) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            report(webSocket, ConnectionStatus.CONNECTED)
            opened.complete(Unit)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close with NORMAL_CLOSURE before reporting DISCONNECTED.
            webSocket.close(NORMAL_CLOSURE, null)
            report(webSocket, ConnectionStatus.DISCONNECTED)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // A frame is ignored if it parses to null, carries no message, or carries a message
            // without an id.
            val message = eventAdapter.fromJson(text)?.message ?: return
            message.id?.let { pending(it).complete(message) }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.e(LOG_TAG, "Realtime connection failed.", t)
            report(webSocket, ConnectionStatus.FAILED)
            opened.complete(Unit)
        }
    }

    /** Reports [status] unless a newer connection replaced [socket]; a closed or failed connection is let go. */
    private fun report(socket: WebSocket, status: ConnectionStatus) {
        synchronized(this) {
            // If a different socket is current, this one is stale and its event is dropped; a null
            // field does not block the report.
            if (webSocket != null && webSocket !== socket) return
            // Any status other than CONNECTED releases the socket, so the next connect opens a new
            // one.
            if (status != ConnectionStatus.CONNECTED) webSocket = null
        }
        onAction(Action.ChangeConnectionStatus(status))
    }

    @Synchronized
    fun disconnect() {
        webSocket?.close(NORMAL_CLOSURE, null)
        webSocket = null
        messages.clear()
    }

    /** Waits until the service pushes the message [messageDto] names, and returns it. */
    suspend fun awaitMessage(messageDto: MessageDto): Message {
        val id = requireNotNull(messageDto.id) { "The message has no id to wait for." }
        val pushed = pending(id).await()
        messages.remove(id)
        return MessageListMapper.toMessage(pushed)
    }

    // Kotlin's getOrPut on a ConcurrentMap uses putIfAbsent, so callers racing on the same id end
    // up sharing one deferred.
    private fun pending(id: String) = messages.getOrPut(id) { CompletableDeferred() }

    private companion object {
        const val LOG_TAG = "FayeClient"
        const val NORMAL_CLOSURE = 1000
    }
}
