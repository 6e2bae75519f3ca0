package zendesk.conversationkit.android.internal.user

import kotlinx.coroutines.sync.Mutex
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.SdkSettings
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.ConnectivityObserver
import zendesk.conversationkit.android.internal.ConversationKitDispatchers
import zendesk.conversationkit.android.internal.UserRepository
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.rest.RestClient
import zendesk.conversationkit.android.internal.rest.RestClient2
import zendesk.conversationkit.android.internal.rest.model.ConversationStartType
import zendesk.conversationkit.android.internal.rest.model.CreateConversationRequestDto
import zendesk.conversationkit.android.internal.faye.FayeClient
import zendesk.conversationkit.android.internal.app.AppRepository
import zendesk.conversationkit.android.internal.proactivemessaging.ProactiveMessageRepository
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationFeatures
import zendesk.conversationkit.android.model.ConversationType
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.normalized
import zendesk.conversationkit.android.model.toConversation
import zendesk.core.android.internal.upsert

/**
 * Processes user-scoped actions; currentUser is replaced by copies as conversations change rather
 * than mutated in place.
 */
internal class UserActionProcessor(
    // region initialization
    private val settings: SdkSettings,
    private val appConfig: ConversationFeatures,
    // endregion

    // region managers
    private val fayeClient: FayeClient,
    private val restClient: RestClient,
    private val conversationRepository: ConversationRepository,
    private val appRepository: AppRepository,
    private val userRepository: UserRepository,
    private val proactiveMessageManager: ProactiveMessageRepository,
    private val metadataProvider: MetadataProvider,
    private val restClient2: RestClient2,
    private val clientDtoMapper: ClientDtoFactory,
    private val jwtProvider: Jwt.JwtParser,
    private val connectivityObserver: ConnectivityObserver,
    private val conversationKitDispatchers: ConversationKitDispatchers,
    // endregion

    // region local storage
    private var currentUser: User,
) : ActionProcessor {

    private var initialized = false

    /**
     * In-memory conversations keyed by id, holding unfiltered message lists.
     */
    private val conversationsById: MutableMap<String, Conversation> = mutableMapOf()
    private val mutex: Mutex = Mutex()
    // endregion

    // region reauth
    // Only the first call clears the stored state; later calls return Empty.
    private suspend fun reAuthenticateUser(): ActionResult {
        if (initialized) {
            return ActionResult.Empty
        } else {
            // The flag is set before the first suspension point, so a call that starts while the
            // clearing is still suspended already returns Empty.
            initialized = true
        }

        clearStorageAndDisconnectFromFaye()
        // UserId is returned only when the user has an externalId.
        return currentUser.externalId?.let { ActionResult.UserId(it) } ?: ActionResult.Empty
    }
    // endregion

    private suspend fun revokeUser(throwable: Throwable? = null): ActionResult.Revoked {
        clearStorageAndDisconnectFromFaye()
        // Storage is cleared either way; a null throwable reports Success, otherwise the throwable
        // is wrapped in a Failure.
        return ActionResult.Revoked(
            settings,
            appConfig,
            throwable?.let { ConversationKitResult.Failure(it) } ?: ConversationKitResult.Success(Unit)
        )
    }

    private suspend fun buildCreateConversationRequestDto(
        conversationType: ConversationType,
        signedCampaignData: String?,
        metadata: Map<String, Any>
    ): CreateConversationRequestDto {
        // A null or empty campaign string both give a plain conversation start.
        val type = if (signedCampaignData.isNullOrEmpty()) {
            ConversationStartType.CONVERSATION_START
        } else {
            ConversationStartType.PROACTIVE
        }
        val client = clientDtoMapper.create(
            settings.integrationId,
            userRepository.getPushToken(),
            userRepository.getId()
        )
        return CreateConversationRequestDto(
            requestedType = conversationType,
            type = type,
            client = client,
            signedCampaignData = signedCampaignData,
            metadata = metadata,
        )
    }

    // region io
    private suspend fun clearStorageAndDisconnectFromFaye() {
        fayeClient.disconnect()
        restClient2.clear()

        conversationRepository.clear()
        appRepository.clear()
        proactiveMessageManager.clear()
    }

    // Only sent messages are persisted; the in-memory copy keeps all of them.
    private suspend fun saveConversation(conversation: Conversation) {
        // With three messages of which one is not yet Sent, the repository gets two while
        // conversationsById and currentUser keep all three.
        val deltaConversation = conversation.copy(messages = conversation.messages.filter { it.status is MessageStatus.Sent })
        conversationRepository.save(deltaConversation)
        conversationsById[conversation.id] = conversation

        // upsert replaces the entry with the same id, or adds the conversation if none matches.
        val conversations: List<Conversation> =
            currentUser.conversations.upsert(conversation) { it.id == conversation.id }
        // currentUser must be replaced before appRepository.update below, or the stored user would
        // miss this conversation.
        currentUser = currentUser.copy(conversations = conversations)

        appRepository.update(currentUser)
    }

    private suspend fun createConversationFromNetwork(
        conversationType: ConversationType,
        signedCampaignData: String?,
        metadata: Map<String, Any>
    ): Conversation {
        val response = restClient.create(
            currentUser.toAuthorizationHeader(),
            buildCreateConversationRequestDto(
                conversationType = conversationType,
                signedCampaignData = signedCampaignData,
                metadata = metadata
            )
        ).toConversation(currentUser.id).normalized()
        // Unlike saveConversation, this saves every message and leaves conversationsById and
        // currentUser unchanged.
        conversationRepository.save(response)
        return response
    }
    // endregion
}
