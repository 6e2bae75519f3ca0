/*
 * Lists the commands an ActionProcessor accepts as one sealed hierarchy, so a when over Action can
 * be exhaustive. Commands that need no input are singleton objects. The rest are data classes with
 * structural equality, carrying the ids, messages, tags, fields or tokens the work needs.
 * ActionProcessor.process suspends and answers each command with an ActionResult.
 */
package zendesk.conversationkit.android.internal

import zendesk.conversationkit.android.internal.proactivemessaging.ProactiveMessage
import zendesk.conversationkit.android.model.ActivityData
import zendesk.conversationkit.android.model.ActivityEvent
import zendesk.conversationkit.android.model.ConnectionStatus
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.User

/**
 * What an [ActionProcessor] is asked to do.
 */
internal sealed class Action {
    /**
     * Singleton commands carry no state, so every use is the same instance, and is checks and
     * equality match alike.
     */
    object Start : Action()
    object Stop : Action()
    object Reconnect : Action()
    object CreateUser : Action()
    object RefreshUser : Action()
    object LogoutUser : Action()
    object GetVisitType : Action()
    object ClearConversationFields : Action()
    object ClearConversationTags : Action()
    data class LoginUser(val jwt: String) : Action()
    data class UserChange(val user: User) : Action()
    data class PrepareUser(val token: String) : Action()
    data class UpdatePushToken(val pushToken: String) : Action()
    data class SetLocale(val locale: String) : Action()
    data class VisitTypeReceived(val visitType: String) : Action()
    /**
     * proactiveMessageId defaults to null, so a bare CreateConversation() carries no proactive
     * message id.
     */
    data class CreateConversation(val proactiveMessageId: Int? = null) : Action()
    data class GetConversation(val conversationId: String) : Action()
    data class RefreshConversation(val conversationId: String) : Action()
    /**
     * offset is the same kind of value RestClient.getConversations sends as its offset query
     * parameter.
     */
    data class GetConversations(val offset: Int) : Action()
    data class LoadConversationPage(val page: Int) : Action()
    data class UpdateConversation(val conversationId: String, val conversationState: Map<String, Any>) : Action()
    data class RemoveConversation(val conversationId: String) : Action()
    data class ClearConversation(val conversationId: String) : Action()
    data class ConversationAdded(val conversationId: String) : Action()
    data class ConversationUpdated(val conversationId: String) : Action()
    data class ConversationRemoved(val conversationId: String) : Action()
    /**
     * beforeTimestamp is a Double, matching the before query parameter that RestClient.getMessages
     * sends.
     */
    data class LoadMoreMessages(val conversationId: String, val beforeTimestamp: Double) : Action()
    data class LoadMessages(val conversationId: String, val beforeTimestamp: Double) : Action()
    /**
     * These four carry the same pair of conversation id and Message, and only their type tells
     * them apart.
     */
    data class PrepareMessage(val conversationId: String, val message: Message) : Action()
    data class SendMessage(val conversationId: String, val message: Message) : Action()
    data class UploadFile(val conversationId: String, val message: Message) : Action()
    data class ReceiveMessage(val conversationId: String, val message: Message) : Action()
    data class SendPostback(val conversationId: String, val actionId: String) : Action()
    data class SendActivity(val conversationId: String, val activityData: ActivityData) : Action()
    data class ReceiveActivity(val event: ActivityEvent) : Action()
    data class AddConversationTags(val tags: List<String>) : Action()
    data class RemoveConversationTags(val tags: List<String>) : Action()
    data class AddConversationFields(val fields: Map<String, Any>) : Action()
    data class GetProactiveMessage(val proactiveMessageId: Int) : Action()
    data class StoreMessage(val message: ProactiveMessage) : Action()
    data class ClearProactiveMessage(val id: Int) : Action()
    /**
     * Unlike in CreateConversation, the proactive message id has no default here and must be
     * passed, even when it is null.
     */
    data class ProactiveReferral(val conversationId: String, val proactiveMessageId: Int?) : Action()
    data class ChangeConnectionStatus(val connectionStatus: ConnectionStatus) : Action()
    /**
     * payload is untyped, and ActionResult.Forwarded carries the same Any type back.
     */
    data class Forward(val payload: Any) : Action()
}

/**
 * Turns an [Action] into an [ActionResult].
 */
internal interface ActionProcessor {
    /**
     * Declared suspend, so implementations may suspend before answering; every Action yields some
     * ActionResult, with markers such as Unhandled when there is nothing to report.
     */
    suspend fun process(action: Action): ActionResult
}
