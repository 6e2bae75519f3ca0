/*
 * Test helpers that wire one device's UserActionProcessor to a MessagingServiceStandIn through the
 * same network, Moshi and Retrofit factories the program uses, plus small builders for JWTs, text
 * messages and success values. Each StandInClient owns its own OkHttp client, repositories, auth
 * service and realtime client, so two instances act as two devices of one user. Test calls go
 * through run, which blocks on process. Actions raised by the realtime client run on the same
 * processor, and their results are queued in realtimeResults for tests to poll.
 */
package zendesk.conversationkit.android.internal.user

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import okio.ByteString.Companion.encodeUtf8
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.ConversationKitSettings
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.AuthService
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.app.AppRepository
import zendesk.conversationkit.android.internal.faye.FayeClient
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.proactivemessaging.ProactiveMessageRepository
import zendesk.conversationkit.android.internal.rest.RestClient
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.Config
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.standin.MessagingServiceStandIn
import zendesk.messaging.android.internal.rest.ConverterFactoryProvider
import zendesk.messaging.android.internal.rest.MoshiFactory
import zendesk.messaging.android.internal.rest.NetworkFactory
import zendesk.messaging.android.internal.rest.OkHttpClientFactory
import zendesk.messaging.android.internal.rest.RequestInterceptorFactory
import zendesk.messaging.android.internal.rest.RetrofitFactory

/** A JWT (unsigned) whose payload is [payload]. */
internal fun jwt(payload: String) = "eyJhbGciOiJub25lIn0.${payload.encodeUtf8().base64Url().trimEnd('=')}."

/**
 * Wraps an external_id claim in a token; login and tests that repeat a login use it.
 */
internal fun jwtFor(externalId: String) = jwt("""{"external_id":"$externalId"}""")

/** A text message as the conversation screen makes it. */
internal fun textMessage(text: String, created: Double = System.currentTimeMillis() / 1000.0): Message {
    // The same random id is used as both id and localId.
    val id = UUID.randomUUID().toString()
    return Message(id, Author(""), MessageStatus.Pending(), created, created, MessageContent.Text(text), localId = id)
}

/**
 * Casts without a check, so a Failure throws ClassCastException at the point where a test expected
 * success.
 */
internal fun <T> ConversationKitResult<T>.value(): T = (this as ConversationKitResult.Success).value

/** Resolves loopback, but fails the next [failures] look-ups as an unknown host. */
internal class FlakyDns : Dns {
    /**
     * A test sets this before the calls that should fail; each failed look-up takes one off.
     */
    var failures = 0

    override fun lookup(hostname: String): List<InetAddress> {
        if (failures > 0) {
            failures--
            throw UnknownHostException(hostname)
        }
        // Once the count is used up, look-ups go to the system resolver.
        return Dns.SYSTEM.lookup(hostname)
    }
}

/** One device's conversation kit, wired to [standIn] as the program wires it. */
internal class StandInClient(
    standIn: MessagingServiceStandIn,
    multiConvoEnabled: Boolean = true,
    user: User = User.emptyUser(),
) {
    val settings = ConversationKitSettings("integration-1", "app-1", standIn.baseUrl)
    val dns = FlakyDns()
    private val network = NetworkFactory()
    private val moshi = MoshiFactory.provideMoshi(network)
    /**
     * The factory's client is rebuilt with this device's FlakyDns, so look-up failures can be made
     * on one device only.
     */
    private val okHttpClient = OkHttpClientFactory.provideOkHttpClient(network, RequestInterceptorFactory.newInstance())
        .newBuilder().dns(dns).build()
    private val retrofit = RetrofitFactory.provideRetrofit(
        network, settings.baseUrl, okHttpClient, ConverterFactoryProvider.provideConverterFactory(network, moshi)
    )
    val restClient = RestClient(settings.appId, retrofit)
    val appRepository = AppRepository()
    val authService = AuthService()
    /** The results of the actions the realtime client hands to the processor. */
    val realtimeResults = LinkedBlockingQueue<ActionResult>()
    /**
     * The realtime callback runs each action on this same processor and queues the result, so
     * realtime handling shares state with the test's own run calls.
     */
    val processor = UserActionProcessor(
        settings,
        Config(Config.App(settings.appId, multiConvoEnabled)),
        user,
        FayeClient("${settings.baseUrl}v2/apps/${settings.appId}/realtime", appRepository, okHttpClient, moshi) { realtimeResults += run(it) },
        restClient,
        ConversationRepository(),
        appRepository,
        authService,
        ProactiveMessageRepository(),
        MetadataProvider(),
        ClientDtoFactory(),
    )

    /**
     * Blocks the calling thread until process returns.
     */
    fun run(action: Action): ActionResult = runBlocking { processor.process(action) }

    /**
     * Throws on a cast if login gives another result type or a failure.
     */
    fun login(externalId: String): User = (run(Action.LoginUser(jwtFor(externalId))) as ActionResult.LoggedIn).result.value()

    fun createConversation(proactiveMessageId: Int? = null): Conversation =
        (run(Action.CreateConversation(proactiveMessageId)) as ActionResult.CreateConversationResult).result.value()

    /** Prepares [message] and sends it as prepared; returns the send's result. */
    fun send(conversationId: String, message: Message): ActionResult {
        // The prepared message, not the original, is sent, so the send works on what
        // PrepareMessage stored.
        val prepared = run(Action.PrepareMessage(conversationId, message)) as ActionResult.MessageCreated
        return run(Action.SendMessage(conversationId, prepared.message))
    }
}
