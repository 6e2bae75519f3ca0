package zendesk.conversationkit.android.internal.user

import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.sync.Mutex
import zendesk.conversationkit.android.ConversationKitResult.Failure
import zendesk.conversationkit.android.ConversationKitResult.Success
import zendesk.conversationkit.android.SdkSettings
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.AuthService
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.SessionHolder
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.rest.RestClient
import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.ClientDto
import zendesk.conversationkit.android.internal.rest.model.PostbackDto
import zendesk.conversationkit.android.internal.rest.model.SendPostbackRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdateAppUserLocaleDto
import zendesk.conversationkit.android.internal.rest.model.UpdateConversationRequestDto
import zendesk.conversationkit.android.model.ActivityEvent
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationMapper
import zendesk.conversationkit.android.model.User
import zendesk.logger.Logger

private const val LOG_TAG = "UserActionProcessor"

internal class UserActionProcessor(
    private val settings: SdkSettings,
    private val requestExecutor: RestClient,
    private val conversationRepository: ConversationRepository,
    private val userRepository: AuthService,
    private val metadataProvider: MetadataProvider,
    private val clientDtoFactory: ClientDtoFactory,
    private val jwtParser: Jwt.Parser,
    private val sessionHolder: SessionHolder,
    private var currentUser: User,
) : ActionProcessor {

    private var initialized: Boolean = false

    private val conversationsById: MutableMap<String, Conversation> = mutableMapOf()

    private val mutex = Mutex()

    private suspend fun sendPostback(
        action: Action.PostbackAction
    ): ActionResult {
        try {
            val appUserId = UserHelper.pathFor(currentUser)
            val conversationId = action.conversationId
            val authorId = currentUser.id
            val authorType = AuthorType.USER.value
            // The client is built from the same app id, token and secret that updateConversation
            // uses.
            val authorClient = clientDtoFactory.createClientDto(
                settings.appId(),
                userRepository.authToken(),
                userRepository.secret()
            )
            val author = AuthorDto(
                authorId,
                authorType,
                authorClient
            )
            val postback = PostbackDto(action.actionId)
            val postbackRequest = SendPostbackRequestDto(
                author,
                postback
            )

            requestExecutor.postPostback(
                appUserId = appUserId,
                conversationId = conversationId,
                sendPostbackRequest = postbackRequest
            )

            // The action id is carried back in the result so the caller can match this response to
            // the postback that produced it.
            return ActionResult.PostbackResponse(Success(action.actionId))
        } catch (t: Throwable) {
            Logger.error(LOG_TAG, "POST request to send a Postback failed.", t)
            return ActionResult.PostbackResponse(Failure(t))
        }
    }

    private suspend fun setVisitTypeReceived(
        action: Action.VisitTypeReceivedAction
    ): ActionResult {
        val visitType = action.visitType
        userRepository.markVisitTypeReceived(visitType)

        return ActionResult.Done
    }

    private fun processTypingActivity(activityEvent: ActivityEvent): ActionResult {
        Logger.debug(
            LOG_TAG,
            "Process typing activity: ${activityEvent.type()}"
        )
        // The conversation is looked up in the local cache only, so it is null for conversations
        // not held there. The typing event is still passed on in that case.
        val conversation = conversationsById[activityEvent.conversationId()]

        return ActionResult.TypingActivity(activityEvent, conversation)
    }

    private suspend fun updateAppUserLocale(
        action: Action.UpdateAppUserLocaleAction
    ): ActionResult {
        try {
            val request = UpdateAppUserLocaleDto(action.locale)
            val appUserId = UserHelper.pathFor(currentUser)

            requestExecutor.putAppUser(
                appUserId = appUserId,
                updateLocaleRequest = request
            )
        } catch (invalidJsonException: JsonDataException) {
            Logger.error(
                LOG_TAG,
                "PUT request for AppUser failed to decode malformed JSON response.",
                invalidJsonException
            )
        } catch (t: Throwable) {
            Logger.error(
                LOG_TAG,
                "Failed to update app user locale.",
                t
            )
        }

        return ActionResult.Done
    }

    private suspend fun updateConversation(
        action: Action.UpdateConversationAction
    ): ActionResult {
        try {
            val appId: String = settings.appId()
            val authToken: String = userRepository.authToken()
            val secret: String? = userRepository.secret()
            val client: ClientDto =
                clientDtoFactory.createClientDto(appId, authToken, secret)
            val appUserId = UserHelper.pathFor(currentUser)
            val conversationId = action.conversationId

            val updateConversationRequest =
                UpdateConversationRequestDto(
                    client,
                    action.conversationState
                )

            val response = requestExecutor.putConversation(
                appUserId = appUserId,
                conversationId = conversationId,
                request = updateConversationRequest
            )

            // The response is mapped from the current user's point of view, then normalized before
            // saving, so the repository never holds the raw mapped form.
            val conversation = ConversationMapper.fromResponse(response, currentUser.id)
            conversationRepository.save(ConversationMapper.normalize(conversation))

            return ActionResult.Done
        } catch (error: JsonDataException) {
            Logger.error(
                LOG_TAG,
                "PUT request for updating Conversation failed to decode malformed JSON response.",
                error
            )

            return ActionResult.Done
        } catch (t: Throwable) {
            Logger.error(
                LOG_TAG,
                "Failed updating Conversation with id = ${action.conversationId}",
                t
            )
        }

        return ActionResult.Done
    }

    private fun handleUserChange(action: Action.UserChangeAction): ActionResult {
        // UserChanged is returned only when the incoming user has a different id and the current
        // user has an externalId. A same-id action, or a current user without an externalId,
        // yields Done.
        if (currentUser.id != action.user.id) {
            // This flag is set only on a change of user id, never when the same user is re-sent.
            initialized = true
            return currentUser.externalId?.let {
                ActionResult.UserChanged(it)
            } ?: ActionResult.Done
        }

        return ActionResult.Done
    }
}
