package examples

import java.util.UUID
import kotlinx.coroutines.runBlocking
import okio.ByteString.Companion.encodeUtf8
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
import zendesk.conversationkit.android.internal.user.ConversationRepository
import zendesk.conversationkit.android.internal.user.UserActionProcessor
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.Config
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.standin.MessagingServiceStandIn
import zendesk.messaging.android.internal.rest.ConverterFactoryProvider
import zendesk.messaging.android.internal.rest.MoshiFactory
import zendesk.messaging.android.internal.rest.NetworkFactory
import zendesk.messaging.android.internal.rest.OkHttpClientFactory
import zendesk.messaging.android.internal.rest.RequestInterceptorFactory
import zendesk.messaging.android.internal.rest.RetrofitFactory

/**
 * Logs the user named by the first argument in (with a JWT for that external id) against the messaging
 * stand-in, creates a conversation, prepares and sends each further argument as a message (or, without
 * any, each line of standard input), and prints the conversation as the UserActionProcessor left it.
 */
object MessagingExample {
    @JvmStatic
    fun main(args: Array<String>) {
        // With a user argument alone, or no arguments at all, the messages come from standard
        // input until its end, one per line.
        val messages = args.drop(1).ifEmpty { generateSequence(::readLine).toList() }
        System.setProperty("example.user", args.firstOrNull() ?: "example-user")
        // NUL cannot appear in an argument, so it separates messages that may themselves contain
        // spaces or line breaks.
        System.setProperty("example.messages", messages.joinToString("\u0000"))
        runUnderRobolectric(Session::class.java)
    }

    /** Robolectric runs the session, since the kit logs to Android's log. */
    @RunWith(RobolectricTestRunner::class)
    class Session {
        @Test
        fun run() = MessagingServiceStandIn().use { standIn ->
            // the setting that points the kit at the stand-in
            val settings = ConversationKitSettings("example-integration", "example-app", standIn.baseUrl)
            val network = NetworkFactory()
            val moshi = MoshiFactory.provideMoshi(network)
            val okHttpClient = OkHttpClientFactory.provideOkHttpClient(network, RequestInterceptorFactory.newInstance())
            val retrofit = RetrofitFactory.provideRetrofit(
                network, settings.baseUrl, okHttpClient, ConverterFactoryProvider.provideConverterFactory(network, moshi)
            )
            // The same AppRepository instance is given to both the realtime client and the
            // processor.
            val appRepository = AppRepository()
            val processor = UserActionProcessor(
                settings,
                Config(Config.App(settings.appId)),
                fayeClient = FayeClient("${settings.baseUrl}v2/apps/${settings.appId}/realtime", appRepository, okHttpClient, moshi),
                restClient = RestClient(settings.appId, retrofit),
                conversationRepository = ConversationRepository(),
                appRepository = appRepository,
                authService = AuthService(),
                proactiveMessageRepository = ProactiveMessageRepository(),
                metadataProvider = MetadataProvider(),
                clientDtoFactory = ClientDtoFactory(),
            )
            // Each call blocks until the processor has finished the action and returns its
            // ActionResult.
            fun process(action: Action) = runBlocking { processor.process(action) }

            val externalId = System.getProperty("example.user")
            // The JSON is base64url-encoded with its '=' padding trimmed, as JWT segments are
            // written; the token below is a fixed first segment, this payload and an empty final
            // segment.
            val payload = """{"external_id":"$externalId"}""".encodeUtf8().base64Url().trimEnd('=')
            // The casts throw ClassCastException unless login yields LoggedIn with a Success,
            // which ends the run.
            val login = process(Action.LoginUser("eyJhbGciOiJub25lIn0.$payload.")) as ActionResult.LoggedIn
            val user = (login.result as ConversationKitResult.Success).value
            println("logged in: ${user.externalId} (user ${user.id})")
            val created = process(Action.CreateConversation()) as ActionResult.CreateConversationResult
            val conversation = (created.result as ConversationKitResult.Success).value

            System.getProperty("example.messages").split("\u0000").filter { it.isNotEmpty() }.forEach { text ->
                val now = System.currentTimeMillis() / 1000.0
                val id = UUID.randomUUID().toString()
                // Starts as Pending with an empty author id and localId equal to id, and the
                // processor's PrepareMessage turns it into the message that is sent.
                val draft = Message(id, Author(""), MessageStatus.Pending(), now, now, MessageContent.Text(text), localId = id)
                // A message whose preparation yields any other result is skipped rather than sent.
                val prepared = process(Action.PrepareMessage(conversation.id, draft)) as? ActionResult.MessageCreated ?: return@forEach
                // The send result is not checked; each message's final status shows in the listing
                // below.
                process(Action.SendMessage(conversation.id, prepared.message))
            }

            val held = process(Action.GetConversation(conversation.id)) as ActionResult.GetConversationResult
            val shown = (held.result as ConversationKitResult.Success).value
            println("conversation ${shown.id}, ${shown.messages.size} message(s):")
            shown.messages.forEach { message ->
                val text = (message.content as? MessageContent.Text)?.text ?: message.content.toString()
                // Authors without a display name are shown by their id.
                println("  [${message.status::class.simpleName}] ${message.author.displayName.ifEmpty { message.author.id }}: $text")
            }
        }
    }
}
