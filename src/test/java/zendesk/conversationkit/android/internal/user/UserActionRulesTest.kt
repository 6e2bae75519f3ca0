/*
 * Runs user actions through StandInClient against the service held in standIn and checks each
 * ActionResult that comes back. Each test logs a user in, makes a conversation, then runs Actions
 * and casts the result to the subclass it expects, so a wrong result type fails with a
 * ClassCastException. The service in standIn refuses texts longer than 100 characters and has
 * flags and counters that the tests set to make calls fail. Every client built in a test shares
 * that one service, and the service is closed after each test.
 */
package zendesk.conversationkit.android.internal.user

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.exception.MultiConvoDisabledException
import zendesk.conversationkit.android.model.AuthenticationType
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.standin.MessagingServiceStandIn

/** The rules the user actions rest on: merging and order of messages, the JWT, failures and the retry. */
@RunWith(RobolectricTestRunner::class)
class UserActionRulesTest {
    /**
     * The limit of 100 is why the 101-character text sent later is refused with status 400.
     */
    private val standIn = MessagingServiceStandIn(maxTextLength = 100)
    private val client = StandInClient(standIn)

    @After
    fun close() = standIn.close()

    /**
     * Casts to MessageSent and to Text content, so any other result or any non-text message makes
     * the test throw.
     */
    private fun texts(result: ActionResult) =
        (result as ActionResult.MessageSent).conversation.messages.map { (it.content as MessageContent.Text).text }

    @Test
    fun `sent messages replace their pending copy in server order, and unsent ones survive a refresh`() {
        client.login("ana")
        val conversation = client.createConversation()
        val first = (client.run(Action.PrepareMessage(conversation.id, textMessage("first"))) as ActionResult.MessageCreated).message
        val second = (client.run(Action.PrepareMessage(conversation.id, textMessage("second"))) as ActionResult.MessageCreated).message

        // Only second has reached the service so far: it takes its pending copy's place, and first
        // keeps its earlier spot.
        assertEquals(listOf("first", "second"), texts(client.run(Action.SendMessage(conversation.id, second))))
        // With both sent, the order follows the service, which got second before first.
        assertEquals(listOf("second", "first"), texts(client.run(Action.SendMessage(conversation.id, first))))

        val unsent = (client.run(Action.PrepareMessage(conversation.id, textMessage("third"))) as ActionResult.MessageCreated).message
        // Preparing a message that is already there returns Done instead of a new MessageCreated,
        // so no duplicate appears and the refresh below shows third once.
        assertEquals(ActionResult.Done, client.run(Action.PrepareMessage(conversation.id, unsent)))
        // The refresh brings the service's messages and keeps the unsent third after them, still
        // Pending.
        val refreshed = (client.run(Action.RefreshConversation(conversation.id)) as ActionResult.ConversationRefreshed).result.value()
        assertEquals(listOf("second", "first", "third"), refreshed.messages.map { (it.content as MessageContent.Text).text })
        assertTrue(refreshed.messages.last().status is MessageStatus.Pending)
    }

    @Test
    fun `the login carries the JWT's external id, and a JWT without one fails`() {
        // Both input that is not a JWT and a JWT whose payload is null give a Failure rather than
        // throwing.
        val parser = Jwt.JwtParser()
        assertEquals("ext-9", parser.parse(jwtFor("ext-9")).value().externalId)
        assertTrue(parser.parse("not-a-jwt") is ConversationKitResult.Failure)
        assertTrue(parser.parse(jwt("null")) is ConversationKitResult.Failure)

        // A payload without an external id fails the login, and no user is created on the service;
        // a proper login afterwards still works.
        val failed = client.run(Action.LoginUser(jwt("""{"sub":"ana"}"""))) as ActionResult.LoggedIn
        assertTrue(failed.result is ConversationKitResult.Failure)
        assertNull(standIn.user("ana"))
        assertEquals("ana", client.login("ana").externalId)
    }

    @Test
    fun `a refused message is marked failed with the service's status, only that one`() {
        client.login("ana")
        val conversation = client.createConversation()
        client.send(conversation.id, textMessage("fine"))

        // This text is 101 characters, one over the limit, so the service answers 400 and the
        // message's Failed status carries that HttpException.
        val failure = client.send(conversation.id, textMessage("x".repeat(101))) as ActionResult.MessageFailure
        assertEquals(400, ((failure.message.status as MessageStatus.Failed).error as HttpException).code())
        // Only the refused message is Failed; the earlier one stays Sent, and the service stored
        // only that one.
        assertEquals(listOf(MessageStatus.Sent::class, MessageStatus.Failed::class), failure.conversation!!.messages.map { it.status::class })
        assertEquals(1, standIn.conversation(conversation.id)!!.messages.size)

        // All messages are reset to Pending first, so the mapper alone decides: it marks Failed
        // only the message that the SendMessage action carries and leaves the other as it is.
        val mapper = MessageFailureMapper(Action.SendMessage(conversation.id, failure.message), IllegalStateException())
        val mapped = failure.conversation!!.messages.map { it.copy(status = MessageStatus.Pending()) }.map(mapper)
        assertEquals(listOf(MessageStatus.Pending::class, MessageStatus.Failed::class), mapped.map { it.status::class })
    }

    @Test
    fun `auth failures ask for a new login once, revocation clears the user, limits refuse, network errors change nothing`() {
        // ghost has a JWT but is not known to the service, so the first refresh asks for a new
        // login with its external id and the second returns Empty: the request is made only once.
        val ghost = User("ghost-id", externalId = "ghost", authenticationType = AuthenticationType.Jwt(jwtFor("ghost")))
        val stranger = StandInClient(standIn, user = ghost)
        assertEquals(ActionResult.UserId("ghost"), stranger.run(Action.RefreshUser))
        assertEquals(ActionResult.Empty, stranger.run(Action.RefreshUser))

        // With multiConvoEnabled false the first conversation is allowed and a second one fails
        // with MultiConvoDisabledException.
        val single = StandInClient(standIn, multiConvoEnabled = false)
        single.login("bo")
        single.createConversation()
        val refused = single.run(Action.CreateConversation()) as ActionResult.CreateConversationResult
        assertTrue((refused.result as ConversationKitResult.Failure).cause is MultiConvoDisabledException)

        client.login("ana")
        // A revoked user makes RefreshUser return Revoked with a 403, and the user is removed from
        // appRepository.
        standIn.user("ana")!!.revoked = true
        val revoked = client.run(Action.RefreshUser) as ActionResult.Revoked
        assertEquals(403, ((revoked.result as ConversationKitResult.Failure).cause as HttpException).code())
        assertNull(client.appRepository.getUser())

        // A new client is built because stranger has already used up its one login request, which
        // would otherwise hide this result. With the service closed, refresh returns None.
        standIn.close()
        assertEquals(ActionResult.None, StandInClient(standIn, user = ghost).run(Action.RefreshUser))
    }

    @Test
    fun `a message is sent again once when the host is unknown`() {
        client.login("ana")
        val conversation = client.createConversation()
        // One DNS failure is retried once and the send succeeds. With two failures the retry also
        // fails: the result is None, the message stays Pending locally and the service holds only
        // "again".
        client.dns.failures = 1
        client.restClient.clear()
        assertTrue(client.send(conversation.id, textMessage("again")) is ActionResult.MessageSent)

        client.dns.failures = 2
        client.restClient.clear()
        assertEquals(ActionResult.None, client.send(conversation.id, textMessage("lost")))
        val held = (client.run(Action.GetConversation(conversation.id)) as ActionResult.GetConversationResult).result.value()
        assertTrue(held.messages.last().status is MessageStatus.Pending)
        assertEquals(listOf("again"), standIn.conversation(conversation.id)!!.messages.map { it.text })
    }
}
