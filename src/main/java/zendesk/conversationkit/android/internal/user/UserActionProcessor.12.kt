package zendesk.conversationkit.android.internal.user

import kotlinx.coroutines.sync.Mutex
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.SdkSettings
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.ConversationKitStorage
import zendesk.conversationkit.android.internal.DeviceIdProvider
import zendesk.conversationkit.android.internal.app.AppRepository
import zendesk.conversationkit.android.internal.exception.CantCreateConversationException
import zendesk.conversationkit.android.internal.exception.MultiConvoDisabledException
import zendesk.conversationkit.android.internal.faye.FayeClient
import zendesk.conversationkit.android.internal.isAuthError
import zendesk.conversationkit.android.internal.isRevoked
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.proactivemessaging.ProactiveMessageRepository
import zendesk.conversationkit.android.internal.rest.RestClient
import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.ProactiveMessageReferralDto
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Config
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPagination
import zendesk.conversationkit.android.model.MessageList
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.fromDto
import zendesk.conversationkit.android.model.fromResponse
import zendesk.conversationkit.android.model.normalized

internal class UserActionProcessor(
    private val settings: SdkSettings,
    private val config: Config,
    private val fayeClient: FayeClient,
    private val restClient: RestClient,
    private val conversationRepository: ConversationRepository,
    private val appRepository: AppRepository,
    private val deviceIdProvider: DeviceIdProvider,
    private val proactiveMessageManager: ProactiveMessageRepository,
    private val metadataProvider: MetadataProvider,
    private val clientDtoMapper: ClientDtoFactory,
    private val jwtDecoder: Jwt.Decoder,
    private val storage: ConversationKitStorage,
    private var currentUser: User,
) : ActionProcessor {

    private var isClosed: Boolean = false

    /**
     * Cache consulted first by getPersistedConversation, ahead of the repository and the stored
     * user.
     */
    private val conversationsById: MutableMap<String, Conversation> = mutableMapOf()

    private val mutex = Mutex()

    private suspend fun getConversationsFromNetwork(offset: Int): ConversationsPagination {
        val conversationListResponse = restClient.getConversations(
            clientId = JwtParser.parse(currentUser),
            userId = currentUser.id,
            offset = offset
        )
        val paginationMeta = conversationListResponse.meta
        val conversationsList = conversationListResponse.conversations.map {
            // Each conversation is mapped against the current user's id and normalized, as in the
            // referral path.
            it.fromDto(currentUser.id).normalized()
        }
        // Passed on as-is, so the caller decides whether to request the next page at a larger
        // offset.
        val hasMore = paginationMeta.hasMore
        return ConversationsPagination(conversationsList, hasMore)
    }

    private suspend fun getMessagesFromNetwork(
        conversationId: String,
        beforeMessageTimestamp: Double
    ): MessageList {
        val messagesResponse = restClient.getMessages(
            clientId = JwtParser.parse(currentUser),
            conversationId = conversationId,
            beforeMessageTimestamp = beforeMessageTimestamp
        )
        return messagesResponse.fromDto()
    }

    private suspend fun getProactiveMessageReferral(
        action: Action.ProactiveReferralAction
    ): Conversation {
        val clientId = JwtParser.parse(currentUser)
        val conversationId = action.conversationId
        val campaignId = getProactiveCampaignData(action.proactiveMessageId)
        val proactiveMessageReferralDto = ProactiveMessageReferralDto(
            campaignId = campaignId,
            author = AuthorDto(
                userId = currentUser.id,
                authorType = AuthorType.USER.value,
                client = clientDtoMapper.create(
                    settings.appId,
                    deviceIdProvider.getDeviceId(),
                    null
                )
            )
        )

        val response = restClient.sendReferral(
            clientId = clientId,
            conversationId = conversationId,
            proactiveMessageReferral = proactiveMessageReferralDto
        )

        val conversation = response.fromResponse(currentUser.id).normalized()
        // Stored in the repository before returning, so later lookups through
        // getPersistedConversation can find it without another request.
        conversationRepository.updateConversation(conversation)
        return conversation
    }

    /**
     * Looks in the in-memory map first, then the conversation repository, then the stored user's
     * conversation list. Returns null when none of them has the id.
     */
    private suspend fun getPersistedConversation(conversationId: String): Conversation? =
        conversationsById[conversationId]
            ?: conversationRepository.getConversation(conversationId)
            ?: appRepository.getUser()?.conversations?.firstOrNull { it.id == conversationId }

    private suspend fun getProactiveCampaignData(proactiveMessageId: Int?): String? {
        // A null id skips the repository lookup. An id with no stored message also yields null, so
        // the request is sent without a campaign id.
        return proactiveMessageId?.let { proactiveMessageId ->
            proactiveMessageManager.getMessage(proactiveMessageId)?.campaignId
        }
    }

    private suspend fun handleCreateConversationResult(
        action: Action.CreateConversationAction
    ): ActionResult {
        // The limits below apply only when the user already has a conversation, so a first
        // conversation is never blocked by them.
        if (currentUser.conversations.isNotEmpty()) {
            val canUserCreateMoreConversations = config.userSettings.canUserCreateMoreConversations
            // Checked before the per-user setting, so when both are off the caller gets
            // MultiConvoDisabledException, not CantCreateConversationException.
            if (!config.app.multiConvoEnabled) {
                return ActionResult.CreateConversationResult(
                    ConversationKitResult.Failure(MultiConvoDisabledException()),
                    currentUser
                )
            }
            if (!canUserCreateMoreConversations) {
                return ActionResult.CreateConversationResult(
                    ConversationKitResult.Failure(CantCreateConversationException()),
                    currentUser
                )
            }
        }

        val proactiveCampaignData = getProactiveCampaignData(action.proactiveMessageId)

        val metadata = metadataProvider.getMetadata()

        val newConversation = createConversation(
            proactiveCampaignData = proactiveCampaignData,
            metadata = metadata
        )
        // The success carries the conversation returned by updateConversationInMemory, alongside
        // the current user.
        return ActionResult.CreateConversationResult(
            ConversationKitResult.Success(updateConversationInMemory(newConversation)),
            currentUser
        )
    }

    /**
     * Revocation is tested before the generic auth error, so a throwable that is both leads to
     * revokeUser, not reAuthenticateUser.
     */
    private suspend fun handleThrowable(throwable: Throwable): ActionResult {
        return when {
            throwable.isRevoked -> revokeUser(throwable)
            throwable.isAuthError -> reAuthenticateUser()
            // do nothing by default
            else -> ActionResult.None
        }
    }
}
