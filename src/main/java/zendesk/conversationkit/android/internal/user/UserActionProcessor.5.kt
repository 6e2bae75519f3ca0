package zendesk.conversationkit.android.internal.user

import kotlinx.coroutines.sync.Mutex
import zendesk.conversationkit.android.ConversationKitResult.ActionException
import zendesk.conversationkit.android.SdkSettings
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.AuthService
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.ConversationKitDispatchers
import zendesk.conversationkit.android.internal.app.AppRepository
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.rest.RestClient
import zendesk.conversationkit.android.internal.rest.user.model.LogoutRequestBody
import zendesk.conversationkit.android.model.AuthenticationType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationFeatures
import zendesk.conversationkit.android.model.MessageListMapper
import zendesk.conversationkit.android.model.User
import zendesk.logger.Logger

// This file shows part of the UserActionProcessor class: the logout flow, the handling of
// an incoming message, and the mapping of two simple actions to results.
// Members used here and declared elsewhere in the class:
//   private suspend fun getPersistedConversation(conversationId: String): Conversation?
//   private suspend fun clearStorageAndDisconnectFromFaye()
//   private suspend fun clearAndReportState(error: Throwable? = null): ActionResult.ClearResult
internal class UserActionProcessor constructor(
    private val settings: SdkSettings,
    private val appConfig: ConversationFeatures,
    private val restClient: RestClient,
    private val appRepository: AppRepository,
    private val conversationRepository: ConversationRepository,
    private val authService: AuthService,
    private val metadataProvider: MetadataProvider,
    private val conversationKitDispatchers: ConversationKitDispatchers,
    private val jwtProvider: Jwt.JwtParser,
    private val clientDtoMapper: ClientDtoFactory,
    private var currentUser: User,
) : ActionProcessor {

    private var stateFlag: Boolean = false

    /**
     * This is a cache keyed by conversation id, written when a received message is appended.
     */
    private val conversationsById: MutableMap<String, Conversation> = mutableMapOf()

    private val mutex = Mutex()

    private suspend fun processLogoutUser(): ActionResult.LogoutUser {
        val userAuthenticationType = currentUser.authenticationType

        // Users without JWT authentication skip the server call and are only cleared locally.
        if (userAuthenticationType !is AuthenticationType.JwtAuth) {
            clearStorageAndDisconnectFromFaye()

            return ActionResult.LogoutUser(settings, appConfig, clearAndReportState().result)
        }
        return try {
            val appId = userAuthenticationType.appId
            val userId = currentUser.id
            val clientId = settings.integrationId
            val accessToken = authService.getAccessToken()
            val refreshToken = authService.getRefreshToken()
            val clientDto = clientDtoMapper.createClientDto(
                clientId,
                accessToken,
                refreshToken
            )
            val logoutRequestBody = LogoutRequestBody(clientDto)
            // Local data is cleared only after the server logout returns. If any step fails,
            // storage stays intact and the result carries the error.
            restClient.logoutUser(appId, userId, logoutRequestBody)

            clearStorageAndDisconnectFromFaye()

            ActionResult.LogoutUser(settings, appConfig, clearAndReportState().result)
        } catch (error: Throwable) {
            Logger.c("UserActionProcessor", "Failed to logout the user", error)

            ActionResult.LogoutUser(settings, appConfig, ActionException(error))
        }
    }

    private suspend fun processMessageReceived(action: Action.MessageReceived): ActionResult {
        // The lock serializes message handling, so the duplicate check and the append below never
        // interleave for two incoming messages. The unlock sits in finally, so a thrown error
        // never leaves the mutex held.
        mutex.lock()
        return try {
            val persistedConversation = getPersistedConversation(action.conversationId)

            var duplicate = false
            if (persistedConversation != null && persistedConversation.messages.isNotEmpty()) {

                for (message in persistedConversation.messages) {
                    // A message counts as a duplicate when its id is already stored, or when a
                    // stored message has the same author and the current access token equals the
                    // incoming clientId. Either match stops the scan.
                    if (message.id == action.message.id || (message.author.id == action.message.author.id &&
                                authService.getAccessToken() == action.message.clientId)
                    ) {
                        duplicate = true
                        break
                    }
                }
            }

            // Without a persisted conversation, the incoming message is used unmerged.
            val message = persistedConversation?.let { conversation ->
                MessageListMapper.merge(action.message, conversation)
            } ?: action.message

            if (duplicate) {
                ActionResult.Duplicate

            } else {
                // The user's copy of the conversation keeps only the newest message. The full
                // history is kept in the persisted conversation below.
                currentUser = currentUser.copy(
                    conversations = currentUser.conversations.map { conversation ->
                        if (conversation.id == action.conversationId) {
                            conversation.copy(messages = listOf(message))
                        } else {
                            conversation
                        }
                    }
                )
                appRepository.updateUser(currentUser)

                // Saving and caching happen only when a persisted conversation exists. Otherwise
                // the cache entry is left as it was, and the result may carry null or an older
                // copy.
                persistedConversation?.copy(
                    messages = persistedConversation.messages.plus(message)
                ).let {
                    if (it != null) {
                        conversationRepository.saveConversation(it)

                        conversationsById[action.conversationId] = it
                    }
                }

                ActionResult.MessageReceived(
                    message,
                    action.conversationId,
                    conversationsById[action.conversationId]
                )
            }
        } finally {
            mutex.unlock()
        }
    }

    private fun mapConversationUpdatedToResult(action: Action.ConversationUpdated): ActionResult =
        ActionResult.ConversationUpdated(action.conversationId)

    private fun mapConversationRemovedToResult(action: Action.ConversationRemoved): ActionResult =
        ActionResult.ConversationRemoved(action.conversationId)

}
