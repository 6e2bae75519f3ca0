/*
 * Lists what an ActionProcessor can answer with, as one sealed hierarchy. Outcomes with nothing to
 * report are singleton objects. The rest are data classes, and most of them wrap a
 * ConversationKitResult, so a failed request travels as a Failure value instead of an exception.
 * Results about a user's session also carry the ConversationKitSettings and Config in effect.
 * Results about messages carry the conversation id next to the outcome.
 */
package zendesk.conversationkit.android.internal

import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.ConversationKitSettings
import zendesk.conversationkit.android.internal.proactivemessaging.ProactiveMessage
import zendesk.conversationkit.android.model.ActivityEvent
import zendesk.conversationkit.android.model.Config
import zendesk.conversationkit.android.model.ConnectionStatus
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPagination
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.User

/**
 * What an [ActionProcessor] made of an [Action].
 */
internal sealed class ActionResult {
    /**
     * Marker outcomes with no payload; each one is a single shared instance.
     */
    object Done : ActionResult()
    object Empty : ActionResult()
    object None : ActionResult()
    object Unhandled : ActionResult()
    object Unchanged : ActionResult()
    object Duplicate : ActionResult()
    /**
     * Both parameters have defaults, so Success() means a plain Success(Unit) with no push token.
     */
    data class Success(
        val result: ConversationKitResult<Unit> = ConversationKitResult.Success(Unit),
        val pushToken: String? = null,
    ) : ActionResult()
    data class Forwarded(val payload: Any) : ActionResult()
    data class ConnectionStatusChanged(val connectionStatus: ConnectionStatus) : ActionResult()
    /**
     * LoggedIn and CreateUserResult have the same four fields, and only the type tells a login
     * from a created user.
     */
    data class LoggedIn(
        val settings: ConversationKitSettings,
        val config: Config,
        val result: ConversationKitResult<User>,
        val clientId: String,
    ) : ActionResult()
    /**
     * Carries only the user result, with no settings, config or client id.
     */
    data class LoginSkipped(val result: ConversationKitResult<User>) : ActionResult()
    /**
     * LogoutUser and Revoked share one shape; the Unit result says only whether the step
     * succeeded.
     */
    data class LogoutUser(
        val settings: ConversationKitSettings,
        val config: Config,
        val result: ConversationKitResult<Unit>,
    ) : ActionResult()
    data class Revoked(
        val settings: ConversationKitSettings,
        val config: Config,
        val result: ConversationKitResult<Unit>,
    ) : ActionResult()
    data class CreateUserResult(
        val settings: ConversationKitSettings,
        val config: Config,
        val result: ConversationKitResult<User>,
        val clientId: String,
    ) : ActionResult()
    /**
     * conversation defaults to null, so a refresh result does not have to name one.
     */
    data class UserRefreshed(val result: ConversationKitResult<User>, val conversation: Conversation? = null) : ActionResult()
    data class UserId(val externalId: String) : ActionResult()
    data class UserChanged(val externalId: String) : ActionResult()
    data class PushToken(val token: String) : ActionResult()
    data class GetVisitTypeResult(val visitType: String?) : ActionResult()
    data class CreateConversationResult(val result: ConversationKitResult<Conversation>, val user: User) : ActionResult()
    /**
     * Has the same fields as ConversationFetched. persisted sits next to the result rather than
     * inside it, so it is set even on a Failure.
     */
    data class GetConversationResult(val result: ConversationKitResult<Conversation>, val persisted: Boolean) : ActionResult()
    data class ConversationFetched(val result: ConversationKitResult<Conversation>, val persisted: Boolean) : ActionResult()
    data class ConversationRefreshed(val result: ConversationKitResult<Conversation>) : ActionResult()
    data class ConversationAdded(val result: ConversationKitResult<Conversation>) : ActionResult()
    data class GetConversationsResult(val result: ConversationKitResult<ConversationsPagination>) : ActionResult()
    data class Removed(val result: ConversationKitResult<String>) : ActionResult()
    data class ConversationUpdated(val conversationId: String) : ActionResult()
    data class ConversationRemoved(val conversationId: String) : ActionResult()
    /**
     * Keeps conversationId and beforeTimestamp outside result, so even a Failure says which
     * conversation and point in time it was for; conversation may be null.
     */
    data class MessagesLoaded(
        val conversationId: String,
        val conversation: Conversation?,
        val beforeTimestamp: Double,
        val result: ConversationKitResult<List<Message>>,
    ) : ActionResult()
    /**
     * Unlike its neighbours, carries a plain Message and a non-null Conversation with two metadata
     * maps, and no ConversationKitResult.
     */
    data class MessageCreated(
        val message: Message,
        val conversationId: String,
        val conversation: Conversation,
        val metadataUpdate: Map<String, Any>,
        val metadata: Map<String, Any>,
    ) : ActionResult()
    /**
     * message is the wrapped outcome, while networkMessage and conversation are plain values
     * present either way.
     */
    data class MessageSent(
        val message: ConversationKitResult<Message>,
        val conversationId: String,
        val networkMessage: Message,
        val conversation: Conversation,
    ) : ActionResult()
    /**
     * conversation is nullable here, unlike in MessageSent.
     */
    data class MessageFailure(
        val result: ConversationKitResult<Message>,
        val conversationId: String,
        val message: Message,
        val conversation: Conversation?,
    ) : ActionResult()
    data class MessageReceived(val message: Message, val conversationId: String, val conversation: Conversation?) : ActionResult()
    data class PostbackResponse(val result: ConversationKitResult<String>) : ActionResult()
    /**
     * ActivityEventReceived and TypingActivity have the same fields, and only the type separates
     * them.
     */
    data class ActivityEventReceived(val event: ActivityEvent, val conversation: Conversation?) : ActionResult()
    data class TypingActivity(val event: ActivityEvent, val conversation: Conversation?) : ActionResult()
    data class GetProactiveMessageResult(val result: ConversationKitResult<ProactiveMessage>) : ActionResult()
}
