package zendesk.conversationkit.android.internal.user

import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.sync.Mutex
import zendesk.conversationkit.android.Result
import zendesk.conversationkit.android.SdkSettings
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.AuthService
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.SessionHolder
import zendesk.conversationkit.android.internal.app.AppRepository
import zendesk.conversationkit.android.internal.isAuthError
import zendesk.conversationkit.android.internal.isNetworkError
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.rest.RestClient
import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.FileUploadDto
import zendesk.conversationkit.android.internal.rest.model.MetadataDto
import zendesk.conversationkit.android.internal.rest.model.UpdatePushTokenDto
import zendesk.conversationkit.android.internal.rest.model.UploadFileRequestDto
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.normalized
import zendesk.conversationkit.android.model.toConversation
import zendesk.logger.Logger

internal class UserActionProcessor(
    private val settings: SdkSettings,
    private val restClient: RestClient,
    private val conversationRepository: ConversationRepository,
    private val appRepository: AppRepository,
    private val userRepository: AuthService,
    private val metadataProvider: MetadataProvider,
    private val clientDtoMapper: ClientDtoFactory,
    private val jwtDecoder: Jwt.Decoder,
    private val sessionHolder: SessionHolder,
    private var currentUser: User
) : ActionProcessor {
    private var initialized: Boolean = false

    private val mutex = Mutex()
    private val conversationsById = mutableMapOf<String, Conversation>()

    private suspend fun transformPersistedConversation(
        conversationId: String,
        messageTransformation: (Message) -> Message
    ): Conversation? {
        // Returns null without saving or caching anything when nothing is persisted for this id.
        val persistedConversation = getPersistedConversation(conversationId) ?: return null
        val transformedConversation = persistedConversation.copy(
            messages = persistedConversation.messages.map { messageTransformation(it) }
        )
        // Only sent messages are persisted
        conversationRepository.saveConversation(
            transformedConversation.copy(
                messages = transformedConversation.messages.filter { it.status is MessageStatus.Sent }
            )
        )
        // The memory cache keeps every message, including pending and failed ones, unlike the
        // saved copy.
        conversationsById[conversationId] = transformedConversation
        return transformedConversation
    }

    private suspend fun createUploadFileRequestDto(
        localId: String,
        messageContent: MessageContent.FileUpload
    ) = UploadFileRequestDto(
        author = AuthorDto(
            userId = currentUser.id,
            type = AuthorType.USER.value,
            clientDto = clientDtoMapper.create(
                settings.appId,
                userRepository.getAppUserId(),
                userRepository.getAccessToken()
            ),
            clientId = localId
        ),
        metadata = MetadataDto(
            emptyMap()
        ),
        source = FileUploadDto(
            url = messageContent.url,
            mediaType = messageContent.mimeType,
            size = messageContent.size,
            filename = messageContent.name
        )
    )

    private suspend fun updateConversationInMemory(conversation: Conversation): Conversation {
        // The stored user keeps only the last message of each conversation
        currentUser = currentUser.copy(
            conversations = currentUser.conversations.filter { it.id != conversation.id } +
                conversation.copy(messages = conversation.messages.takeLast(1))
        )
        // Persists the trimmed user, which holds one message per conversation.
        appRepository.saveUser(currentUser)

        // With no cached conversation this is empty, so the server messages pass through
        // unchanged.
        val cachedMessages = conversationsById[conversation.id]?.messages.orEmpty()
        // Local messages that are still pending or failed
        val unsentMessages = cachedMessages.filter {
            it.status is MessageStatus.Pending || it.status is MessageStatus.Failed
        }
        // union keeps the server copies first and appends only those pending or failed local
        // messages that are not equal to one of them, so unsent messages survive a server refresh.
        val messages = conversation.messages.union(unsentMessages).map { message ->
            val localMessage = cachedMessages.firstOrNull { it.id == message.id }
            // Matching is by id. created and localId always come from the local copy, so a message
            // keeps its place and its link to the local request.
            if (localMessage != null) {
                // When the server turns an upload into an image, the local file URL is kept as
                // localUri so the image can still show from the device.
                if (message.content is MessageContent.Image && localMessage.content is MessageContent.FileUpload) {
                    message.copy(
                        created = localMessage.created,
                        content = (message.content as MessageContent.Image).copy(
                            localUri = (localMessage.content as MessageContent.FileUpload).url
                        ),
                        localId = localMessage.localId
                    )
                } else {
                    message.copy(
                        created = localMessage.created,
                        localId = localMessage.localId
                    )
                }
            } else {
                message
            }
        }
        // Sorting uses the local created times kept above, so appended unsent messages land in
        // time order.
        val updatedConversation = conversation.copy(messages = messages.sortedBy { it.created })
        conversationsById[conversation.id] = updatedConversation
        return updatedConversation
    }

    private suspend fun getConversationFromNetwork(conversationId: String): Conversation {
        val conversation = restClient.getConversation(getToken(currentUser), conversationId)
            .toConversation(currentUser.id)
            .normalized()
        // The whole fetched conversation is saved, with no filter on message status.
        conversationRepository.saveConversation(conversation)
        return conversation
    }

    private suspend fun updatePushToken(action: Action.PushTokenAction): ActionResult {
        val pushToken = action.pushToken
        return try {
            restClient.updatePushToken(
                getToken(currentUser),
                userRepository.getAppUserId(),
                UpdatePushTokenDto(pushToken, settings.appId)
            )
            ActionResult.Success(Result.Success(Unit), pushToken)
        } catch (jsonDataException: JsonDataException) {
            Logger.e(TAG, LOG_FAILED_TO_DECODE_UPDATE_PUSH, jsonDataException)
            ActionResult.Success(Result.Failure(jsonDataException), pushToken)
        } catch (error: Throwable) {
            Logger.e(TAG, LOG_FAILED_TO_UPDATE_PUSH, error)
            // Only auth and network errors go to handleThrowable. Any other error still yields
            // Success wrapping a failed Result with the token.
            when {
                isAuthError(error) -> handleThrowable(error)
                isNetworkError(error) -> handleThrowable(error)
                else -> ActionResult.Success(Result.Failure(error), pushToken)
                }
        }
    }

    companion object {
        private const val TAG = "UserActionProcessor"
        private const val LOG_FAILED_TO_DECODE_UPDATE_PUSH =
            "PUT request for Updating Push Token failed to decode malformed JSON response."
        private const val LOG_FAILED_TO_UPDATE_PUSH = "Failed to update push token."
    }
}
