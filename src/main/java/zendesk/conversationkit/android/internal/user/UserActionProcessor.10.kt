package zendesk.conversationkit.android.internal.user

import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.sync.Mutex
import zendesk.conversationkit.android.OperationResult
import zendesk.conversationkit.android.SdkSettings
import zendesk.conversationkit.android.internal.Action.ActivityDataAction
import zendesk.conversationkit.android.internal.Action.ConversationEventAction
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.AuthService
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.ErrorClassifier
import zendesk.conversationkit.android.internal.SessionHolder
import zendesk.conversationkit.android.internal.faye.FayeClient
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.rest.RestClient
import zendesk.conversationkit.android.internal.rest.model.ActivityDataDto
import zendesk.conversationkit.android.internal.rest.model.ActivityDataRequestDto
import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageRequestDto
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageListMapper
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.User
import zendesk.logger.Logger

// Part of UserActionProcessor: sending activity data, sending messages over REST,
// and building the result when a message send fails.
// Members used here, declared in other parts:
//   suspend fun handleThrowable(throwable: Throwable): ActionResult
//   suspend fun transformPersistedConversation(conversationId: String, messageTransformation: (Message) -> Message): Conversation
//   suspend fun createUploadFileRequestDto(localId: String, messageContent: MessageContent.FileUpload): UploadFileRequestDto
internal class UserActionProcessor(
    private val settings: SdkSettings,
    private val fayeClient: FayeClient,
    private val restClient: RestClient,
    private val conversationRepository: ConversationRepository,
    private val authService: AuthService,
    private val metadataProvider: MetadataProvider,
    private val clientDtoMapper: ClientDtoFactory,
    private val jwtProvider: Jwt.JwtParser,
    private val conversationKitDispatchers: SessionHolder,
    private var currentUser: User
) : ActionProcessor {

    private var flag = false

    private val mutex = Mutex()

    private companion object {
        private const val TAG = "UserActionProcessor"
    }

    /**
     * Posts the user's activity for a conversation. Callers get Success for every failure except
     * connectivity and timeout errors.
     */
    private suspend fun sendActivityData(action: ActivityDataAction): ActionResult {
        return try {
            val authorDto = AuthorDto(
                externalId = currentUser.externalId,
                type = AuthorType.USER.value,
                client =
                clientDtoMapper.create(
                    settings.appId,
                    authService.getAuthToken(),
                    authService.getDeviceId()
                )
            )
            val activityDataDto = ActivityDataDto(
                action.activityData.type
            )
            val requestDto = ActivityDataRequestDto(
                authorDto,
                activityDataDto
            )
            restClient.sendActivityData(
                UserIdentifier.of(currentUser),
                action.conversationId,
                requestDto
            )
            ActionResult.Success
        } catch (e: JsonDataException) {
            // The POST has already gone out when the response fails to decode, so this is reported
            // as success rather than as an error.
            Logger.e(
                TAG,
                "POST request for Sending Activity Data failed to decode malformed JSON response.",
                e
            )
            ActionResult.Success
        } catch (e: Throwable) {
            Logger.e(TAG, "Failed to send activity data.", e)
            // Only connectivity and timeout errors reach handleThrowable. Any other failure is
            // logged, and the action still reports Success.
            when {
                ErrorClassifier.isConnectivityError(e),
                ErrorClassifier
                    .isTimeoutError(e) -> handleThrowable(e)

                else -> ActionResult.Success
            }
        }
    }

    /**
     * Sends the action's message and returns the server's version of it. Exceptions from the REST
     * or Faye calls are not caught here and reach the caller.
     */
    private suspend fun sendMessageRestRequest(action: ConversationEventAction):
            Message {
        return when (val messageContent = action.message.messageContent) {
            is MessageContent.FileUpload -> {
                val response = restClient.uploadFile(
                    UserIdentifier.of(currentUser),
                    action.conversationId,
                    createUploadFileRequestDto(
                        action.message.localId,
                        action.message
                            .messageContent as MessageContent.FileUpload
                    )
                )
                // The server's message is awaited over Faye. The result keeps the local author and
                // localId so it matches the pending message already held locally.
                fayeClient.awaitMessage(response.messageDto).copy(
                    author = action.message.author,
                    localId = action.message.localId
                )
            }

            else -> {
                val sendMessageResponseDto = restClient.sendMessage(
                    UserIdentifier.of(currentUser),
                    action.conversationId,
                    createSendMessageRequestDto(action)
                )
                // first() throws NoSuchElementException if the response holds no message, and that
                // exception propagates. Otherwise the mapped message is marked Sent.
                MessageListMapper.toMessage(
                    messageDto = sendMessageResponseDto.messageDto.first(),
                    displayAuthor = action.message.author,
                    localId = action.message.localId
                ).copy(status = MessageStatus.Sent())
            }
        }
    }

    /**
     * Builds the MessageFailure result only. It does not change persisted state;
     * updateConversationWithFailure does that.
     */
    private fun createMessageFailureOperation(
        action: ConversationEventAction,
        conversation: Conversation?,
        throwable: Throwable
    ): ActionResult {
        val errorWrapper = OperationResult.ErrorWrapper(throwable)
        val conversationId = action.conversationId

        // Look for the message in the conversation
        val message =
            conversation?.messages?.firstOrNull { it.createdAtMillis == action.message.createdAtMillis }
                ?: action.message.copy(status = MessageStatus.create(throwable))
        // When a persisted message has the same createdAtMillis, that copy is used. With a null
        // conversation or no match, the action's own message is used with the failure status
        // applied.
        return ActionResult.MessageFailure(
            errorWrapper,
            conversationId,
            message,
            conversation
        )
    }

    private suspend fun updateConversationWithFailure(
        action: ConversationEventAction,
        throwable: Throwable
    ): Conversation? {
        // Messages are matched by createdAtMillis, not localId, so every persisted message with
        // that timestamp gets the failure status. The result is whatever
        // transformPersistedConversation returns, which may be null.
        return transformPersistedConversation(action.conversationId) { message ->
            if (message.createdAtMillis == action.message.createdAtMillis) {
                message.copy(status = MessageStatus.create(throwable))
            } else {
                message
            }
        }
    }

    /**
     * Unlike sendActivityData, the client DTO here is built with a null device id. The author also
     * carries the message's localId.
     */
    private suspend fun createSendMessageRequestDto(
        action: ConversationEventAction
    ) = SendMessageRequestDto(
        author =
        AuthorDto(
            externalId = currentUser.externalId,
            type = AuthorType.USER.value,
            client =
            clientDtoMapper.create(
                settings.appId,
                authService.getAuthToken(),
                null
            ),
            localId = action.message.localId
        ),
        message =
        MessageListMapper.toSendMessageDto(
            action.message
        )
    )
}
