package zendesk.conversationkit.android.internal.user

import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.WebSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zendesk.conversationkit.android.ConversationKitError
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.proactivemessaging.ProactiveMessage
import zendesk.conversationkit.android.model.ActivityData
import zendesk.conversationkit.android.model.ActivityEvent
import zendesk.conversationkit.android.model.ActivityType
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.ConnectionStatus
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.standin.MessagingServiceStandIn

/** One test per job group of UserActionProcessor, each through process() against the stand-in service. */
@RunWith(RobolectricTestRunner::class)
class UserActionProcessorTest {
    /**
     * Page size 2 makes three conversations, or three messages, span two pages.
     */
    private val standIn = MessagingServiceStandIn(pageSize = 2)
    private val client = StandInClient(standIn)

    @After
    fun close() = standIn.close()

    /** ana's sockets at the stand-in once they are as [settled] wants (waiting at most 5 s). */
    private fun sockets(settled: (List<WebSocket>) -> Boolean): List<WebSocket> {
        repeat(50) { synchronized(standIn) { standIn.user("ana")!!.sockets.toList() }.let { if (settled(it)) return it }; Thread.sleep(100) }
        return standIn.user("ana")!!.sockets
    }

    @Test
    fun `logs in, refreshes and logs out the user`() {
        // The user created for "ana" comes back with that external id.
        val user = client.login("ana")
        assertEquals("ana", user.externalId)
        // A second login with the same external id is skipped and returns the current user as a
        // success.
        assertEquals(ActionResult.LoginSkipped(ConversationKitResult.Success(user)), client.run(Action.LoginUser(jwtFor("ana"))))
        assertEquals(user.id, (client.run(Action.RefreshUser) as ActionResult.UserRefreshed).result.value().id)
        // CreateUser while a user is logged in fails with UserNotCreated.
        val created = client.run(Action.CreateUser) as ActionResult.CreateUserResult
        assertEquals(ConversationKitError.UserNotCreated, (created.result as ConversationKitResult.Failure).cause)

        val logout = client.run(Action.LogoutUser) as ActionResult.LogoutUser
        assertEquals(ConversationKitResult.Success(Unit), logout.result)
        // Logout clears the user stored in the app repository.
        assertNull(client.appRepository.getUser())
    }

    @Test
    fun `creates, gets, refreshes and lists conversations`() {
        client.login("ana")
        val first = client.createConversation()
        val fetched = client.run(Action.GetConversation(first.id)) as ActionResult.GetConversationResult
        // GetConversation returns the conversation just created, marked as persisted.
        assertEquals(first.id to true, fetched.result.value().id to fetched.persisted)
        val refreshed = client.run(Action.RefreshConversation(first.id)) as ActionResult.ConversationRefreshed
        assertEquals(first.id, refreshed.result.value().id)
        val others = listOf(client.createConversation().id, client.createConversation().id)

        // Offset 0 with page size 2 returns the first two conversations created, and hasMore is
        // true.
        val page = (client.run(Action.GetConversations(0)) as ActionResult.GetConversationsResult).result.value()
        assertEquals(listOf(first.id, others[0]) to true, page.conversations.map { it.id } to page.hasMore)
        // Offset 2 holds the third and last conversation, so hasMore is false.
        val next = (client.run(Action.LoadConversationPage(2)) as ActionResult.GetConversationsResult).result.value()
        assertEquals(listOf(others[1]) to false, next.conversations.map { it.id } to next.hasMore)
    }

    @Test
    fun `prepares and sends messages, and loads older ones`() {
        client.login("ana")
        val conversation = client.createConversation()
        val message = textMessage("hello")
        // PrepareMessage puts the message in the local conversation with Pending status.
        val created = client.run(Action.PrepareMessage(conversation.id, message)) as ActionResult.MessageCreated
        assertTrue(created.conversation.messages.single().status is MessageStatus.Pending)
        val sent = client.run(Action.SendMessage(conversation.id, created.message)) as ActionResult.MessageSent
        // The service's copy keeps the localId, and the conversation then holds only that network
        // message, not the pending one as well.
        assertEquals(message.localId, sent.networkMessage.localId)
        assertEquals(listOf(sent.networkMessage), sent.conversation.messages)
        assertEquals("hello", standIn.conversation(conversation.id)!!.messages.single().text)
        client.send(conversation.id, textMessage("two"))
        client.send(conversation.id, textMessage("three"))

        // another device sees the last page, then loads the older message
        val other = StandInClient(standIn)
        // A second StandInClient is another device with its own storage, logged in as the same
        // user.
        other.login("ana")
        // With page size 2, a refresh on this device holds only the newest two of the three
        // messages.
        val latest = (other.run(Action.RefreshConversation(conversation.id)) as ActionResult.ConversationRefreshed).result.value()
        assertEquals(listOf("two", "three"), latest.messages.map { (it.content as MessageContent.Text).text })
        // Loading before the oldest shown message's received time brings in "hello", so all three
        // are present.
        val loaded = other.run(Action.LoadMoreMessages(conversation.id, latest.messages.first().received)) as ActionResult.MessagesLoaded
        assertEquals(listOf("hello", "two", "three"), loaded.conversation!!.messages.map { (it.content as MessageContent.Text).text })
        // After that load, LoadMessages from the same time returns Unchanged.
        assertEquals(ActionResult.Unchanged, other.run(Action.LoadMessages(conversation.id, latest.messages.first().received)))
    }

    @Test
    fun `uploads a file and completes on the realtime echo`() {
        client.login("ana")
        val conversation = client.createConversation()
        // Start connects the realtime client before the upload and returns Done.
        assertEquals(ActionResult.Done, client.run(Action.Start))
        // A 3-byte PNG upload; it is prepared first, as with a text message.
        val upload = textMessage("").copy(content = MessageContent.FileUpload("file:///photos/cat.png", "cat.png", 3, "image/png"))
        client.run(Action.PrepareMessage(conversation.id, upload))

        val sent = client.run(Action.UploadFile(conversation.id, upload)) as ActionResult.MessageSent
        // The sent message comes back as Image content with the upload's URI, type and size.
        assertEquals(MessageContent.Image("file:///photos/cat.png", "image/png", 3), sent.networkMessage.content)
        // Still one message: the sent one kept the upload's localId and took the prepared one's
        // place.
        assertEquals(upload.localId, sent.conversation.messages.single().localId)
        assertEquals(ActionResult.Done, client.run(Action.Stop))
    }

    @Test
    fun `reports the realtime connection's status when the socket opens and closes`() {
        client.login("ana")
        client.run(Action.Start)
        // Once the socket opens, the realtime callback queues CONNECTED; poll waits up to 5 s and
        // gives null on timeout.
        assertEquals(ActionResult.ConnectionStatusChanged(ConnectionStatus.CONNECTED), client.realtimeResults.poll(5, SECONDS))

        // the service closes the socket when another device logs the user out
        StandInClient(standIn).apply { login("ana"); run(Action.LogoutUser) }
        assertEquals(ActionResult.ConnectionStatusChanged(ConnectionStatus.DISCONNECTED), client.realtimeResults.poll(5, SECONDS))
        // The processor's own status matches the queued result.
        assertEquals(ConnectionStatus.DISCONNECTED, client.processor.connectionStatus)
    }

    @Test
    fun `reconnects the realtime client as the stored user`() {
        client.login("ana")
        client.run(Action.Start)
        val first = sockets { it.size == 1 }.single()
        assertEquals(ActionResult.Done, client.run(Action.Reconnect))
        // Reconnect replaces it: again one socket, but a different object from the first.
        assertTrue(sockets { it.size == 1 && it[0] !== first }.single() !== first)
    }

    @Test
    fun `receives messages once`() {
        val user = client.login("ana")
        val conversation = client.createConversation()
        val reply = textMessage("hi from us").copy(id = "business-1", author = Author("agent"), status = MessageStatus.Sent())
        // A business message with an id not seen before is added to the conversation.
        val received = client.run(Action.ReceiveMessage(conversation.id, reply)) as ActionResult.MessageReceived
        assertEquals(listOf("business-1"), received.conversation!!.messages.map { it.id })
        // The same message a second time gives Duplicate.
        assertEquals(ActionResult.Duplicate, client.run(Action.ReceiveMessage(conversation.id, reply)))

        // the echo of a message this device sent is a duplicate too
        client.send(conversation.id, textMessage("mine"))
        // A message with a new id, but with the user as author and this device's client id, is
        // taken as the echo of its own send and gives Duplicate.
        val echo = textMessage("mine").copy(id = "echo-1", author = Author(user.id), clientId = client.authService.getClientId())
        assertEquals(ActionResult.Duplicate, client.run(Action.ReceiveMessage(conversation.id, echo)))
    }

    @Test
    fun `sends postbacks, activity, push token, locale and conversation updates`() {
        val user = client.login("ana")
        val conversation = client.createConversation()
        assertEquals(ActionResult.PostbackResponse(ConversationKitResult.Success("buy")), client.run(Action.SendPostback(conversation.id, "buy")))
        assertEquals(listOf("buy"), standIn.conversation(conversation.id)!!.postbacks)

        assertEquals(ActionResult.Success(), client.run(Action.SendActivity(conversation.id, ActivityData.CONVERSATION_READ)))
        assertTrue(standIn.conversation(conversation.id)!!.participants.getValue(user.id).lastRead != null)
        val typing = ActivityEvent(conversation.id, ActivityType.TYPING_START, "agent", AuthorType.BUSINESS)
        // A business typing event comes back unchanged as a TypingActivity.
        assertEquals(typing, (client.run(Action.ReceiveActivity(typing)) as ActionResult.TypingActivity).event)
        val read = ActivityEvent(conversation.id, ActivityType.CONVERSATION_READ, user.id, AuthorType.USER, 42.0)
        val readResult = client.run(Action.ReceiveActivity(read)) as ActionResult.ActivityEventReceived
        // A read event by the user sets the user's own participant's lastRead to the event's 42.0.
        assertEquals(42.0, readResult.conversation!!.ownParticipant!!.lastRead)

        assertEquals(ActionResult.PushToken("token-1"), client.run(Action.PrepareUser("token-1")))
        assertEquals(ActionResult.Success(ConversationKitResult.Success(Unit), "token-1"), client.run(Action.UpdatePushToken("token-1")))
        assertEquals("token-1", standIn.user("ana")!!.pushTokens[client.authService.getClientId()])
        client.run(Action.SetLocale("fr"))
        assertEquals("fr", standIn.user("ana")!!.locale)
        client.run(Action.UpdateConversation(conversation.id, mapOf("topic" to "billing")))
        assertEquals("billing", standIn.conversation(conversation.id)!!.metadata["topic"])
    }

    @Test
    fun `starts conversations with proactive campaigns, tags and fields`() {
        client.login("ana")
        // Stores proactive message 7 on this device for the calls below.
        client.run(Action.StoreMessage(ProactiveMessage(7, "spring-sale")))
        assertEquals(ProactiveMessage(7, "spring-sale"), (client.run(Action.GetProactiveMessage(7)) as ActionResult.GetProactiveMessageResult).result.value())
        // Adding vip and new, then removing new, leaves only vip.
        client.run(Action.AddConversationTags(listOf("vip", "new")))
        client.run(Action.RemoveConversationTags(listOf("new")))
        client.run(Action.AddConversationFields(mapOf("order" to "A-1")))
        val proactive = client.createConversation(proactiveMessageId = 7)
        // The conversation created from campaign 7 carries the fields, the remaining tags and the
        // campaign name in its metadata.
        assertEquals(mapOf("order" to "A-1", "tags" to listOf("vip"), "campaign" to "spring-sale"), standIn.conversation(proactive.id)!!.metadata)

        // After tags and fields are cleared, a plain conversation gets none, and a referral adds
        // only the campaign.
        client.run(Action.ClearConversationTags)
        client.run(Action.ClearConversationFields)
        val plain = client.createConversation()
        val referred = client.run(Action.ProactiveReferral(plain.id, 7)) as ActionResult.ConversationFetched
        assertEquals(mapOf("campaign" to "spring-sale"), referred.result.value().metadata)
        client.run(Action.ClearProactiveMessage(7))
        // Once message 7 is cleared, getting it gives a Failure.
        assertTrue((client.run(Action.GetProactiveMessage(7)) as ActionResult.GetProactiveMessageResult).result is ConversationKitResult.Failure)
    }
}
