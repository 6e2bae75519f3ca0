package zendesk.conversationkit.android.internal.user

import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.sync.Mutex
import zendesk.conversationkit.android.OperationResult
import zendesk.conversationkit.android.SdkSettings
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.AuthService
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.ErrorClassifier
import zendesk.conversationkit.android.internal.SessionHolder
import zendesk.conversationkit.android.internal.app.AppRepository
import zendesk.conversationkit.android.internal.faye.FayeClient
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.rest.RestClient
import zendesk.conversationkit.android.internal.rest.user.model.LoginRequestBody
import zendesk.conversationkit.android.model.AuthenticationType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationFeatures
import zendesk.conversationkit.android.model.MessageListMapper
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.toUser
import zendesk.conversationkit.android.unwrap
import zendesk.logger.Logger

internal class UserActionProcessor(
    private var initialized: Boolean,
    private val settings: SdkSettings,
    private val appConfig: ConversationFeatures,
    private val fayeClient: FayeClient,
    private val restClient: RestClient,
    private val conversationRepository: ConversationRepository,
    private val appRepository: AppRepository,
    private val userRepository: AuthService,
    private val metadataProvider: MetadataProvider,
    private val clientDtoMapper: ClientDtoFactory,
    private val jwtProvider: Jwt.Parser,
    private val conversationKitDispatchers: SessionHolder,
    private var currentUser: User,
    private val conversationsById: MutableMap<String, Conversation>,
    private val mutex: Mutex,
) : ActionProcessor {

    private suspend fun processLoadMoreMessages(action: Action.LoadMoreMessages): ActionResult {
        try {
            val currentConversation = getPersistedConversation(action.conversationId)
            // A conversation that is not persisted yet counts as pageable; only a stored
            // hasPrevious of false stops the request.
            val canContinuePaging = currentConversation?.hasPrevious ?: true
            if (!canContinuePaging) return ActionResult.Unchanged
            val response = getMessagesFromNetwork(action.conversationId, action.beforeTimestamp)

            if (currentConversation != null) {
                // Any overlap between the fetched page and messages already held discards the
                // whole page, so repeating a request for the same beforeTimestamp cannot add
                // copies.
                val containsDuplicate = currentConversation.messages
                    .any { message -> response.messages.any { message.id == it.id } }

                if (containsDuplicate) return ActionResult.Unchanged
            }

            val existingMessages = currentConversation?.messages?.map {
                MessageListMapper.map(it, currentConversation)
            } ?: emptyList()

            val updatedConversations = currentUser.conversations.map { conv ->
                if (conv.id == action.conversationId) {
                    // The fetched, older page is placed before the existing messages, so earlier
                    // messages stay at the front.
                    val updatedMessages = response.messages + existingMessages
                    // A missing hasPrevious in the response is read as false, which ends paging
                    // for this conversation.
                    return@map conv.copy(messages = updatedMessages, hasPrevious = response.hasPrevious ?: false)
                }
                return@map conv
            }
            currentUser = currentUser.copy(conversations = updatedConversations)
            appRepository.saveUser(currentUser)

            if (currentConversation != null) {
                // Unlike the user's copy above, this copy keeps existing messages without passing
                // them through MessageListMapper.
                val updatedMessages = response.messages + currentConversation.messages
                val updatedConversation =
                    currentConversation.copy(messages = updatedMessages, hasPrevious = response.hasPrevious ?: false)
                conversationRepository.saveConversation(updatedConversation)
                conversationsById[action.conversationId] = updatedConversation
            }

            // An empty page makes first() throw, which the Throwable handler below reports as a
            // failure.
            return ActionResult.MessagesLoaded(
                action.conversationId,
                conversationsById[action.conversationId],
                response.messages.first().received,
                OperationResult.Success(response.messages)
            )
        } catch (e: JsonDataException) {
            // Caught ahead of Throwable, so malformed JSON always yields a MessagesLoaded failure
            // and never reaches handleThrowable.
            Logger.error(
                "UserActionProcessor",
                "GET request for Messages failed to decode malformed JSON response.",
                e
            )
            return ActionResult.MessagesLoaded(
                action.conversationId,
                conversationsById[action.conversationId],
                0.0,
                OperationResult.Failure(e)
            )
        } catch (e: Throwable) {
            Logger.error("UserActionProcessor", "Failed to get messages.", e)
            // Only network and server failures go to handleThrowable; any other error becomes a
            // MessagesLoaded failure with a 0.0 timestamp.
            return if (ErrorClassifier.isNetworkFailure(e) || ErrorClassifier.isServerFailure(e)) {
                handleThrowable(e)
            } else {
                ActionResult.MessagesLoaded(
                    action.conversationId,
                    conversationsById[action.conversationId],
                    0.0,
                    OperationResult.Failure(e)
                )
            }
        }
    }

    private suspend fun processLoginUser(action: Action.LoginUser): ActionResult {
        // Skips only when the JWT matches and initialized is false; otherwise the login request is
        // sent again.
        if (currentUser.jwt == action.jwt && !initialized) {
            Logger.info("UserActionProcessor", "Login skipped: user with this JWT already logged in")
            return ActionResult.LoginSkipped(OperationResult.Success(currentUser))
        }
        return try {
            val appId = settings.appId()
            val userId = userRepository.getAppUserId()
            val deviceToken = userRepository.getDeviceToken()
            val clientDto = clientDtoMapper.create(appId, userId, deviceToken)
            // With no session token the login carries only the external ID; with one, the current
            // user id and token are sent so the server can merge.
            val loginRequestBody = if (currentUser.sessionToken == null) {
                Logger.debug("UserActionProcessor", "Building login request... [merge=false]")
                LoginRequestBody(
                    unwrap(jwtProvider.parse(action.jwt)).externalId,
                    clientDto
                )
            } else {
                Logger.debug("UserActionProcessor", "Building login request... [merge=true]")
                LoginRequestBody(
                    unwrap(jwtProvider.parse(action.jwt)).externalId,
                    clientDto,
                    currentUser.id,
                    currentUser.sessionToken,
                )
            }
            val userDto = restClient.loginUser(action.jwt, loginRequestBody)
            val user =
                userDto.toUser(
                    appConfig.app.id,
                    AuthenticationType.Jwt(action.jwt)
                )
            appRepository.saveUser(user)
            currentUser = user
            // The new user is saved and cached first; only then is the realtime connection dropped
            // and the processor marked uninitialized.
            fayeClient.disconnect()
            initialized = false
            ActionResult.LoggedIn(
                settings,
                appConfig,
                OperationResult.Success(currentUser),
                userRepository.getAppUserId()
            )
        } catch (e: Exception) {
            Logger.error("UserActionProcessor", "Failed to login", e)
            ActionResult.LoggedIn(
                settings,
                appConfig,
                OperationResult.Failure(e),
                userRepository.getAppUserId()
            )
        }
    }
}
