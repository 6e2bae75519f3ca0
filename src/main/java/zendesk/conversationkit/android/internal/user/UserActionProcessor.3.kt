package zendesk.conversationkit.android.internal.user

import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.sync.Mutex
import zendesk.conversationkit.android.ConversationKitError
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.ConversationKitSettings
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.ClientDtoProvider
import zendesk.conversationkit.android.internal.ConversationKitDispatchers
import zendesk.conversationkit.android.internal.Effect
import zendesk.conversationkit.android.internal.UserRepository
import zendesk.conversationkit.android.internal.isInternetDown
import zendesk.conversationkit.android.internal.isRequestDenied
import zendesk.conversationkit.android.internal.metadata.MetadataManager
import zendesk.conversationkit.android.internal.proactivemessaging.ProactiveMessageRepository
import zendesk.conversationkit.android.model.Config
import zendesk.conversationkit.android.model.User
import zendesk.logger.Logger

internal class UserActionProcessor(
    private val conversationKitDispatchers: ConversationKitDispatchers,
    private val conversationRepository: ConversationRepository,
    private val jwtProvider: Jwt.Parser,
    private val metadataProvider: MetadataManager,
    private val userRepository: UserRepository,
    private val appConfig: Config,
    private val clientDtoMapper: ClientDtoProvider,
    private val settings: ConversationKitSettings,
    private val proactiveMessageManager: ProactiveMessageRepository
) : ActionProcessor {

    private var initialized = false
    /**
     * Starts as the empty user, so failure effects built before a user is set carry an empty user.
     */
    private var currentUser = User.emptyUser()
    private val mutex = Mutex()

    private suspend fun processCreateConversation(action: Action.CreateConversation): Effect =
        try {
            handleCreateConversationResult(action)
        } catch (badResponse: JsonDataException) {
            Logger.e(
                TAG,
                "POST request to create conversation failed to decode malformed JSON response.",
                badResponse
            )
            Effect.CreateConversationResult(ConversationKitResult.Failure(badResponse), currentUser)
        } catch (throwable: Throwable) {
            Logger.e(TAG, "Failed to create conversation.", throwable)
            // A denied request or a lost connection goes to handleThrowable instead of producing a
            // CreateConversationResult; every other error becomes a failure for the current user.
            if (throwable.isRequestDenied() || throwable.isInternetDown()) {
                handleThrowable(throwable)
            } else {
                Effect.CreateConversationResult(ConversationKitResult.Failure(throwable), currentUser)
            }
        }

    private suspend fun processCreateUser(): Effect.CreateUserResult =
        Effect.CreateUserResult(
            settings,
            appConfig,
            ConversationKitResult.Failure(ConversationKitError.UserNotCreated),
            userRepository.getClientId()
        )

    // Uses the stored conversation when there is one; otherwise fetches it and updates the in-memory copy.
    private suspend fun processGetConversation(action: Action.GetConversation) =
        try {
            val savedConversation = getConversationById(action.conversationId)
            if (savedConversation != null) {
                Effect.GetConversationResult(
                    ConversationKitResult.Success(savedConversation),
                    true
                )
            } else {
                val getConversationResult = getConversationFromNetwork(action.conversationId)
                val updatedConversation = updateConversationInMemory(getConversationResult)
                Effect.GetConversationResult(
                    ConversationKitResult.Success(updatedConversation),
                    false
                )
            }
        } catch (badResponse: JsonDataException) {
            Logger.e(
                TAG,
                "GET request for Conversation failed to decode malformed JSON response.",
                badResponse
            )
            Effect.GetConversationResult(
                ConversationKitResult.Failure(badResponse),
                false
            )
        } catch (throwable: Throwable) {
            Logger.e(TAG, "Failed to get conversation.", throwable)
            // A denied request or a lost connection goes to handleThrowable; any other error
            // yields a GetConversationResult failure.
            if (throwable.isRequestDenied() || throwable.isInternetDown()) {
                handleThrowable(throwable)
            } else {
                Effect.GetConversationResult(
                    ConversationKitResult.Failure(throwable),
                    false
                )
            }
        }

    private suspend fun processGetConversations(offset: Int) = try {
        val conversationPagination = getConversationsFromNetwork(offset)
        Effect.GetConversationsResult(ConversationKitResult.Success(conversationPagination))
    } catch (ex: Throwable) {
        Effect.GetConversationsResult(ConversationKitResult.Failure(ex))
    }

    private suspend fun processGetProactiveMessage(action: Action.GetProactiveMessage) =
        Effect.GetProactiveMessageResult(
            proactiveMessageManager.getProactiveMessage(action.proactiveMessageId)
                ?.let { ConversationKitResult.Success(it) }
                ?: ConversationKitResult.Failure(
                    IllegalArgumentException("Couldn't find proactive message for id ${action.proactiveMessageId}")
                )
        )

    private suspend fun processGetVisitTypeReceived() =
        Effect.GetVisitTypeResult(userRepository.getVisitType())

    companion object {
        private const val TAG = "UserActionProcessor"
    }
}
