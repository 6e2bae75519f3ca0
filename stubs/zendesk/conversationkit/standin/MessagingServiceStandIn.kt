// Stand-in for the messaging service that the conversation kit talks to (its REST API and the realtime
// push of stored messages). It runs on loopback in okhttp's MockWebServer and does the service's work in
// memory: users log in with a JWT (read, not verified: the stand-in is no sign-in service) and out,
// conversations are created, listed by page and fetched with their messages, messages are stored and
// pushed back over the realtime socket, and postbacks, activity, push tokens, locales and proactive
// referrals are recorded. Point ConversationKitSettings.baseUrl at [baseUrl].
package zendesk.conversationkit.standin

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.Closeable
import java.util.UUID
import okhttp3.Credentials
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString.Companion.decodeBase64
import zendesk.conversationkit.android.internal.faye.RealtimeEventDto
import zendesk.conversationkit.android.internal.rest.model.ActivityDataRequestDto
import zendesk.conversationkit.android.internal.rest.model.AppUserDto
import zendesk.conversationkit.android.internal.rest.model.ConversationDto
import zendesk.conversationkit.android.internal.rest.model.ConversationsPaginationDto
import zendesk.conversationkit.android.internal.rest.model.ConversationsResponseDto
import zendesk.conversationkit.android.internal.rest.model.CreateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.MessageDto
import zendesk.conversationkit.android.internal.rest.model.MessagesResponseDto
import zendesk.conversationkit.android.internal.rest.model.ParticipantDto
import zendesk.conversationkit.android.internal.rest.model.ProactiveMessageReferralDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageRequestDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageResponseDto
import zendesk.conversationkit.android.internal.rest.model.SendPostbackRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdateAppUserLocaleDto
import zendesk.conversationkit.android.internal.rest.model.UpdateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdatePushTokenDto
import zendesk.conversationkit.android.internal.rest.model.UploadFileRequestDto
import zendesk.conversationkit.android.internal.rest.model.UploadFileResponseDto
import zendesk.conversationkit.android.internal.rest.user.model.LoginRequestBody
import zendesk.conversationkit.android.internal.rest.user.model.LogoutRequestBody

/**
 * The messaging service on loopback. Conversation lists and message pages hold [pageSize] entries;
 * a text longer than [maxTextLength] is refused with 400.
 */
internal class MessagingServiceStandIn(
    private val pageSize: Int = 20,
    private val maxTextLength: Int = 4096,
) : Closeable {

    internal class StoredUser(
        val id: String,
        var externalId: String?,
        val sessionToken: String,
        var locale: String? = null,
        /** A revoked user's requests are refused with 403. */
        var revoked: Boolean = false,
        val pushTokens: MutableMap<String, String> = mutableMapOf(),
        val sockets: MutableList<WebSocket> = mutableListOf(),
    )

    internal class StoredConversation(
        val id: String,
        var metadata: Map<String, Any>,
        val participants: MutableMap<String, ParticipantDto>,
        val messages: MutableList<MessageDto> = mutableListOf(),
        val postbacks: MutableList<String> = mutableListOf(),
    )

    private class Refused(val code: Int) : Exception()

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val server = MockWebServer()
    private val users = mutableMapOf<String, StoredUser>()
    private val conversations = linkedMapOf<String, StoredConversation>()
    private var lastReceived = 0.0

    /** The base URL of the REST API; the realtime socket is at `v2/apps/{appId}/realtime` below it. */
    val baseUrl: String

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@MessagingServiceStandIn) {
                try {
                    handle(request)
                } catch (refused: Refused) {
                    MockResponse().setResponseCode(refused.code)
                }
            }
        }
        server.start()
        // The server answers over plain HTTP on a loopback port picked when it starts, whereas the
        // real messaging service is reached over HTTPS.
        baseUrl = server.url("/").toString()
    }

    /** What the service holds of the user with [externalId], for checks. */
    @Synchronized
    fun user(externalId: String): StoredUser? = users.values.find { it.externalId == externalId }

    /** What the service holds of the conversation [id], for checks. */
    @Synchronized
    fun conversation(id: String): StoredConversation? = conversations[id]

    override fun close() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val segments = request.requestUrl!!.pathSegments.drop(3) // v2, apps, {appId}
        val route = "${request.method} ${segments.mapIndexed { i, s -> if (i % 2 == 1) "*" else s }.joinToString("/")}"
        return when (route) {
            "POST login" -> json(login(request))
            "GET realtime" -> MockResponse().withWebSocketUpgrade(socketListener(caller(request)))
            "POST appusers/*/logout" -> ok(logout(userByPath(segments[1]), body(request)))
            "GET appusers/*" -> json(caller(request).toDto())
            "PUT appusers/*" -> ok(userByPath(segments[1]).let { it.locale = body<UpdateAppUserLocaleDto>(request).locale })
            "PUT appusers/*/clients/*" -> ok(updateClient(caller(request), segments[3], body(request)))
            "GET appusers/*/conversations" -> json(listConversations(userByPath(segments[1]), request))
            "PUT appusers/*/conversations/*" -> json(updateConversation(userByPath(segments[1]), segments[3], body(request)))
            "POST appusers/*/conversations/*/postback" -> ok(postback(userByPath(segments[1]), segments[3], body(request)))
            "POST conversations" -> json(createConversation(caller(request), body(request)))
            "GET conversations/*" -> json(conversationOf(caller(request), segments[1]).toDto(pageSize))
            "GET conversations/*/messages" -> json(messagesBefore(caller(request), segments[1], request))
            "POST conversations/*/messages" -> json(sendMessage(caller(request), segments[1], body(request)))
            "POST conversations/*/files" -> json(uploadFile(caller(request), segments[1], body(request)))
            "POST conversations/*/activity" -> ok(activity(caller(request), segments[1], body(request)))
            "POST conversations/*/referral" -> json(referral(caller(request), segments[1], body(request)))
            else -> throw Refused(404)
        }
    }

    private fun login(request: RecordedRequest): AppUserDto {
        val body = body<LoginRequestBody>(request)
        val externalId = externalIdOf(request.getHeader("Authorization")) ?: throw Refused(401)
        if (externalId != body.externalId) throw Refused(401)
        // An anonymous user that shows its session token becomes the logged-in user.
        val merged = body.userId?.let { users[it] }?.takeIf { it.sessionToken == body.sessionToken && it.externalId == null }
        val user = user(externalId) ?: merged ?: newUser()
        user.externalId = externalId
        return user.toDto()
    }

    private fun logout(user: StoredUser, body: LogoutRequestBody) {
        body.client.id?.let { user.pushTokens.remove(it) }
        user.sockets.forEach { it.close(1000, "logged out") }
        user.sockets.clear()
    }

    private fun updateClient(user: StoredUser, clientId: String, body: UpdatePushTokenDto) {
        user.pushTokens[clientId] = body.pushNotificationToken
    }

    private fun listConversations(user: StoredUser, request: RecordedRequest): ConversationsResponseDto {
        val offset = request.requestUrl!!.queryParameter("offset")?.toInt() ?: 0
        val all = conversations.values.filter { user.id in it.participants }
        return ConversationsResponseDto(
            all.drop(offset).take(pageSize).map { it.toDto(1) },
            ConversationsPaginationDto(hasMore = offset + pageSize < all.size),
        )
    }

    private fun createConversation(user: StoredUser, body: CreateConversationRequestDto): ConversationDto {
        val metadata = body.metadata + listOfNotNull(body.signedCampaignData?.let { "campaign" to it })
        val conversation = StoredConversation(newId(), metadata, mutableMapOf(user.id to ParticipantDto(user.id)))
        conversations[conversation.id] = conversation
        return conversation.toDto(pageSize)
    }

    private fun updateConversation(user: StoredUser, id: String, body: UpdateConversationRequestDto): ConversationDto {
        val conversation = conversationOf(user, id)
        conversation.metadata = conversation.metadata + body.metadata
        return conversation.toDto(pageSize)
    }

    private fun postback(user: StoredUser, id: String, body: SendPostbackRequestDto) {
        conversationOf(user, id).postbacks += body.postback.actionId
    }

    private fun messagesBefore(user: StoredUser, id: String, request: RecordedRequest): MessagesResponseDto {
        val before = request.requestUrl!!.queryParameter("before")?.toDouble() ?: Double.MAX_VALUE
        val older = conversationOf(user, id).messages.filter { (it.received ?: 0.0) < before }
        return MessagesResponseDto(older.takeLast(pageSize), hasPrevious = older.size > pageSize)
    }

    private fun sendMessage(user: StoredUser, id: String, body: SendMessageRequestDto): SendMessageResponseDto {
        if ((body.message.text?.length ?: 0) > maxTextLength) throw Refused(400)
        val message = body.message.copy(clientId = body.author.client.id)
        return SendMessageResponseDto(listOf(store(user, conversationOf(user, id), message)))
    }

    private fun uploadFile(user: StoredUser, id: String, body: UploadFileRequestDto): UploadFileResponseDto {
        val source = body.source
        val type = if (source.mediaType.startsWith("image/")) "image" else "file"
        val message = MessageDto(
            type = type,
            mediaUrl = source.url,
            mediaType = source.mediaType,
            mediaSize = source.size,
            clientId = body.author.client.id,
        )
        return UploadFileResponseDto(store(user, conversationOf(user, id), message))
    }

    private fun activity(user: StoredUser, id: String, body: ActivityDataRequestDto) {
        val conversation = conversationOf(user, id)
        if (body.activity.type == "conversation:read") {
            conversation.participants[user.id] = ParticipantDto(user.id, unreadCount = 0, lastRead = nextTimestamp())
        }
    }

    private fun referral(user: StoredUser, id: String, body: ProactiveMessageReferralDto): ConversationDto {
        val conversation = conversationOf(user, id)
        body.campaignId?.let { conversation.metadata = conversation.metadata + ("campaign" to it) }
        return conversation.toDto(pageSize)
    }

    /** Stores [message] as [user]'s, counts it unread for the others and pushes it to every participant. */
    private fun store(user: StoredUser, conversation: StoredConversation, message: MessageDto): MessageDto {
        val stored = message.copy(id = newId(), authorId = user.id, role = "user", received = nextTimestamp())
        conversation.messages += stored
        conversation.participants.replaceAll { userId, participant ->
            if (userId == user.id) participant else participant.copy(unreadCount = participant.unreadCount + 1)
        }
        val event = moshi.adapter(RealtimeEventDto::class.java).toJson(RealtimeEventDto("message", conversation.id, stored))
        conversation.participants.keys.mapNotNull { users[it] }.forEach { participant -> participant.sockets.forEach { it.send(event) } }
        return stored
    }

    private fun socketListener(user: StoredUser) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@MessagingServiceStandIn) { user.sockets += webSocket }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(this@MessagingServiceStandIn) { user.sockets -= webSocket }
            webSocket.close(1000, null)
        }
    }

    /** The user the Authorization header names: a JWT's external id, or an id and session token. */
    private fun caller(request: RecordedRequest): StoredUser {
        val authorization = request.getHeader("Authorization") ?: throw Refused(401)
        val user = externalIdOf(authorization)?.let { user(it) }
            ?: users.values.find { Credentials.basic(it.id, it.sessionToken) == authorization }
            ?: throw Refused(401)
        return user.also { if (it.revoked) throw Refused(403) }
    }

    private fun userByPath(id: String) = (users[id] ?: throw Refused(404)).also { if (it.revoked) throw Refused(403) }

    private fun conversationOf(user: StoredUser, id: String): StoredConversation {
        val conversation = conversations[id] ?: throw Refused(404)
        if (user.id !in conversation.participants) throw Refused(404)
        return conversation
    }

    private fun externalIdOf(authorization: String?): String? {
        val jwt = authorization?.removePrefix("Bearer ")?.takeIf { it != authorization } ?: return null
        // Only the payload segment is decoded: the header's algorithm, the signature and claims
        // such as exp are never looked at. So an expired or unsigned token that names any
        // external_id is accepted for that user, whereas a service that authenticates by JWT
        // rejects such tokens.
        val payload = jwt.split('.').getOrNull(1)?.decodeBase64()?.utf8() ?: return null
        return runCatching { moshi.adapter(Map::class.java).fromJson(payload)?.get("external_id") as? String }.getOrNull()
    }

    private fun newUser() = StoredUser(newId(), null, UUID.randomUUID().toString()).also { users[it.id] = it }

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(24)

    /** Seconds since the epoch, always later than the last one given. */
    private fun nextTimestamp(): Double {
        lastReceived = maxOf(System.currentTimeMillis() / 1000.0, lastReceived + 0.001)
        return lastReceived
    }

    private fun StoredUser.toDto() = AppUserDto(
        id = id,
        externalId = externalId,
        sessionToken = sessionToken,
        conversations = conversations.values.filter { id in it.participants }.map { it.toDto(1) },
    )

    private fun StoredConversation.toDto(lastMessages: Int) = ConversationDto(
        id = id,
        participants = participants.values.toList(),
        metadata = metadata,
        messages = messages.takeLast(lastMessages),
        hasPrevious = messages.size > lastMessages,
    )

    private inline fun <reified T> body(request: RecordedRequest): T =
        moshi.adapter(T::class.java).fromJson(request.body.readUtf8()) ?: throw Refused(400)

    private inline fun <reified T> json(value: T): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json").setBody(moshi.adapter(T::class.java).toJson(value))

    @Suppress("UNUSED_PARAMETER")
    private fun ok(done: Unit) = MockResponse().setResponseCode(200)
}
