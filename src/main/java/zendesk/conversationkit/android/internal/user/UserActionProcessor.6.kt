package zendesk.conversationkit.android.internal.user

import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.sync.Mutex
import zendesk.conversationkit.android.ConversationKitResult.Failure
import zendesk.conversationkit.android.ConversationKitResult.Success
import zendesk.conversationkit.android.SdkSettings
import zendesk.conversationkit.android.internal.Action.ProactiveReferralAction
import zendesk.conversationkit.android.internal.Action.RefreshConversationAction
import zendesk.conversationkit.android.internal.Action.SendMessageAction
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.SessionHolder
import zendesk.conversationkit.android.internal.app.AppRepository
import zendesk.conversationkit.android.internal.isAuthError
import zendesk.conversationkit.android.internal.isNetworkError
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.rest.RestClient
import zendesk.conversationkit.android.model.ConversationFeatures
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageListMapper
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.UserMapper
import zendesk.core.android.internal.upsert
import zendesk.logger.Logger

/**
 * Turns user-scoped actions into ActionResult values; failures in the request paths are logged and
 * returned as results.
 */
internal class UserActionProcessor(
    private val settings: SdkSettings,
    private val appConfig: ConversationFeatures,
    private val restClient: RestClient,
    private val conversationRepository: ConversationRepository,
    private val appRepository: AppRepository,
    private val metadataProvider: MetadataProvider,
    private val clientDtoMapper: ClientDtoFactory,
    private val jwtProvider: Jwt.Decoder,
    private val conversationKitDispatchers: SessionHolder,
    private var currentUser: User
) : ActionProcessor {

    private val conversationsById: MutableMap<String, Conversation> = mutableMapOf()

    private val mutex = Mutex()

    private var isProcessing = false

    private suspend fun processRefreshUser() =
        try {
            val backendUser = restClient.getAppUser(UserJwtFactory.create(currentUser))
            // The creator is taken from the previous user value, so it survives the refresh.
            currentUser = UserMapper.toUser(backendUser, appConfig.settings.id, currentUser.creator)
            appRepository.saveUser(currentUser)
            // Only the first active conversation is used; with none, the result carries a null
            // conversation.
            val active = currentUser.conversations.find { it.isActive }
            val conversation = active?.run { getPersistedConversation(id) }

            ActionResult.UserRefreshed(Success(currentUser), conversation)
        } catch (e: JsonDataException) {
            Logger.e("UserActionProcessor", "GET request for AppUser failed to decode malformed JSON response.", e)
            ActionResult.UserRefreshed(Failure(e))
        } catch (e: Throwable) {
            Logger.e("UserActionProcessor", "Failed to get appUser.", e)
            // Only network and auth errors go to handleThrowable; any other error is returned as a
            // failed refresh.
            if (e.isNetworkError() || e.isAuthError()) handleThrowable(e)
            else ActionResult.UserRefreshed(Failure(e))
        }

    private suspend fun processPrepareMessage(action: SendMessageAction): ActionResult {
        val messageContent = action.message.content
        // Blank text is dropped with nothing stored; other content types skip this check.
        if (messageContent is MessageContent.Text && messageContent.text.isBlank()) {
            return ActionResult.Done
        }

        // An unknown conversation id ends the action quietly.
        val conversation = getPersistedConversation(action.conversationId) ?: return ActionResult.Done
        // A pending copy of this message is already in the conversation.
        val duplicatedMessage = conversation.messages.find {
            MessageListMapper.isSameMessage(it, action.message) && it.status is MessageStatus.Pending
        }
        if (duplicatedMessage != null) return ActionResult.Done
        // The author is always rewritten as the current user. A first name "Ana" with no last name
        // gives "Ana " before trim, so "Ana"; with neither name it gives "".
        val newMessage = action.message.copy(
            author = action.message.author.copy(
                id = currentUser.id,
                displayName = "${currentUser.firstName ?: ""} ${currentUser.lastName ?: ""}".trim()
            ),
            status = MessageStatus.Pending()
        )
        // Entries are matched by the action's message id. sortedBy is stable, so messages with
        // equal received times keep their order.
        val updatedConversation = conversation.copy(messages = conversation.messages
            .upsert(newMessage) { it.id == action.message.id }
            .sortedBy { it.received }
        )

        conversationsById[updatedConversation.id] = updatedConversation

        return ActionResult.MessageCreated(
            newMessage,
            action.conversationId,
            updatedConversation,
            metadataProvider.updateMetadata(conversation.metadata),
            metadataProvider.getMetadata()
        )
    }

    private suspend fun processProactiveMessageReferral(action: ProactiveReferralAction): ActionResult =
        try {
            val conversation = getProactiveMessageReferral(action)
            val updatedConversation = updateConversationInMemory(conversation)

            ActionResult.ConversationFetched(Success(updatedConversation), false)
        } catch (e: JsonDataException) {
            Logger.e(
                "UserActionProcessor",
                "Request for proactive message referral failed to decode malformed JSON response.",
                e
            )
            ActionResult.ConversationFetched(Failure(e), false)
        } catch (e: Throwable) {
            Logger.e("UserActionProcessor", "Failed to process proactive message referral.", e)
            if (e.isNetworkError() || e.isAuthError()) handleThrowable(e)
            else ActionResult.ConversationFetched(Failure(e), false)
        }

    private suspend fun processRefreshConversation(action: RefreshConversationAction): ActionResult =
        try {
            val conversation = getConversationFromNetwork(action.conversationId)
            val updatedConversation = updateConversationInMemory(conversation)
            ActionResult.ConversationRefreshed(Success(updatedConversation))
        } catch (e: JsonDataException) {
            Logger.e("UserActionProcessor", "GET request for Conversation failed to decode malformed JSON response.", e)
            ActionResult.ConversationRefreshed(Failure(e))
        } catch (e: Throwable) {
            Logger.e("UserActionProcessor", "Failed to refresh conversation.", e)
            if (e.isNetworkError() || e.isAuthError()) handleThrowable(e)
            else ActionResult.ConversationRefreshed(Failure(e))
        }
}
