package zendesk.conversationkit.android.internal.user

import com.squareup.moshi.JsonDataException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.ErrorClassifier
import zendesk.conversationkit.android.internal.SessionHolder
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.Action.ConversationEventAction
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.user.Jwt.JwtParser
import zendesk.conversationkit.android.SdkSettings
import zendesk.core.android.internal.addOrUpdate
import zendesk.logger.Logger

internal class UserActionProcessor internal constructor(
    private val settings: SdkSettings,
    private val conversationRepository: ConversationRepository,
    private val metadataProvider: MetadataProvider,
    private val clientDtoMapper: ClientDtoFactory,
    private val jwtProvider: JwtParser,
    private val conversationKitDispatchers: SessionHolder,
) : ActionProcessor {

    private var initialized = false

    private val mutex = Mutex()
    private val messageMutex = Mutex()

    private suspend fun processSendMessage(action: ConversationEventAction): ActionResult {
        try {
            // One timeout covers the first attempt and the retry together: 1 minute is 60,000 ms.
            // When it expires, the TimeoutCancellationException reaches the Throwable branch
            // below.
            val networkMessage = withTimeout(TimeUnit.MINUTES.toMillis(CONNECTION_TIMEOUT_MINS)) {
                try {
                    settingsProvider.awaitSettings()
                    processMessage(action)
                } catch (unknownHostException: UnknownHostException) {
                    // Retried once when the host could not be resolved.
                    settingsProvider.awaitSettings()
                    // If this second attempt also fails to resolve the host, the exception escapes
                    // to the outer Throwable branch.
                    processMessage(action)
                }
            }

            // This lock keeps the read, merge and save of the persisted conversation in one step,
            // so concurrent sends do not overwrite each other's messages.
            messageMutex.withLock {
                val conversation = getPersistedConversation(action.conversationId)

                if (conversation != null) {
                    val updatedConversation =
                        conversation.copy(
                            messages =
                            conversation.messages.addOrUpdate(
                                networkMessage,
                                MessageActionIdPredicate(action),
                            ).sortedWith(MessageTimestampComparator()),
                        )

                    saveConversation(updatedConversation)

                    return ActionResult.MessageSent(
                        message = ConversationKitResult.Success(networkMessage),
                        conversationId = action.conversationId,
                        networkMessage = networkMessage,
                        conversation = updatedConversation,
                    )
                } else {
                    // With no persisted conversation, the network message is not stored and no
                    // MessageSent result is produced.
                    return ActionResult.Success
                }
            }
        } catch (malformedJson: JsonDataException) {
            // This branch comes before the Throwable one, so a malformed response always marks the
            // message as failed and never reaches handleThrowable.
            Logger.e(TAG, POST_REQUEST_FAILED_MESSAGE, malformedJson)
            val conversation = updateConversationWithFailure(action, malformedJson)
            return createMessageFailureOperation(action, conversation, malformedJson)
        } catch (throwable: Throwable) {
            Logger.e(TAG, SEND_MESSAGE_FAILED_MESSAGE, throwable)
            // Network and transient errors skip the failure update, so the message is not marked
            // as failed.
            if (ErrorClassifier.isNetworkError(throwable) || ErrorClassifier.isTransientError(throwable)) {
                return handleThrowable(throwable)
            }

            val conversation = updateConversationWithFailure(action, throwable)
            return createMessageFailureOperation(action, conversation, throwable)
        }
    }

    private companion object {
        private const val TAG = "UserActionProcessor"

        // The number of minutes for the timeout when processing a message.
        private const val CONNECTION_TIMEOUT_MINS = 1L
        private const val POST_REQUEST_FAILED_MESSAGE = "POST request for Sending Message failed to decode malformed JSON response."
        const val SEND_MESSAGE_FAILED_MESSAGE = "Failed to send message."
    }
}
