/*
 * Turns each Action into an ActionResult for one user. process switches to the kit's dispatcher, a
 * private router class picks a handler by action type, and each handler calls the REST client, the
 * realtime client, the repositories or the metadata provider. Conversation state is held in three
 * places: the conversationsById map, conversationRepository, and the user saved through
 * appRepository, whose conversation list changes only by copying currentUser.
 * getPersistedConversation reads them in that order. Auth and network failures in most request
 * paths go to handleThrowable, which revokes the user, starts reauthentication guarded by
 * awaitingLogin, or returns None; other failures become failure results. One mutex serializes
 * received messages and another serializes the merging of sent messages.
 */
package zendesk.conversationkit.android.internal.user

import com.squareup.moshi.JsonDataException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import zendesk.conversationkit.android.ConversationKitError
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.ConversationKitResult.Failure
import zendesk.conversationkit.android.ConversationKitResult.Success
import zendesk.conversationkit.android.ConversationKitSettings
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.AuthService
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.ConversationKitDispatchers
import zendesk.conversationkit.android.internal.app.AppRepository
import zendesk.conversationkit.android.internal.exception.CantCreateConversationException
import zendesk.conversationkit.android.internal.exception.MultiConvoDisabledException
import zendesk.conversationkit.android.internal.faye.FayeClient
import zendesk.conversationkit.android.internal.isAuthError
import zendesk.conversationkit.android.internal.isNetworkError
import zendesk.conversationkit.android.internal.isRevoked
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.proactivemessaging.ProactiveMessageRepository
import zendesk.conversationkit.android.internal.rest.RestClient
import zendesk.conversationkit.android.internal.rest.toAuthorizationHeader
import zendesk.conversationkit.android.internal.rest.model.ActivityDataDto
import zendesk.conversationkit.android.internal.rest.model.ActivityDataRequestDto
import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.ClientDto
import zendesk.conversationkit.android.internal.rest.model.ConversationStartType
import zendesk.conversationkit.android.internal.rest.model.CreateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.FileUploadDto
import zendesk.conversationkit.android.internal.rest.model.MetadataDto
import zendesk.conversationkit.android.internal.rest.model.PostbackDto
import zendesk.conversationkit.android.internal.rest.model.ProactiveMessageReferralDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageRequestDto
import zendesk.conversationkit.android.internal.rest.model.SendPostbackRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdateAppUserLocaleDto
import zendesk.conversationkit.android.internal.rest.model.UpdateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdatePushTokenDto
import zendesk.conversationkit.android.internal.rest.model.UploadFileRequestDto
import zendesk.conversationkit.android.internal.rest.user.model.LoginRequestBody
import zendesk.conversationkit.android.internal.rest.user.model.LogoutRequestBody
import zendesk.conversationkit.android.model.ActivityEvent
import zendesk.conversationkit.android.model.ActivityType
import zendesk.conversationkit.android.model.AuthenticationType
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Config
import zendesk.conversationkit.android.model.ConnectionStatus
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationType
import zendesk.conversationkit.android.model.ConversationsPagination
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageList
import zendesk.conversationkit.android.model.MessageListMapper
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.fromDto
import zendesk.conversationkit.android.model.normalized
import zendesk.conversationkit.android.model.toConversation
import zendesk.conversationkit.android.model.toUser
import zendesk.conversationkit.android.unwrap
import zendesk.core.android.internal.upsert
import zendesk.logger.Logger

private const val LOG_TAG = "UserActionProcessor"

/**
 * Handles user-scoped actions, each turned into an ActionResult. Holds the current user and a
 * cache of conversations keyed by id.
 *
 * Failures in the request paths are logged and returned as results; currentUser is replaced by
 * copies as conversations change rather than mutated in place.
 */
internal class UserActionProcessor(
    // region initialization
    private val settings: ConversationKitSettings,
    private val appConfig: Config,
    user: User = User.emptyUser(),
    // endregion

    // region managers
    private val fayeClient: FayeClient,
    private val restClient: RestClient,
    private val conversationRepository: ConversationRepository,
    private val appRepository: AppRepository,
    private val authService: AuthService,
    private val proactiveMessageRepository: ProactiveMessageRepository,
    private val metadataProvider: MetadataProvider,
    private val clientDtoFactory: ClientDtoFactory,
    private val jwtParser: Jwt.JwtParser = Jwt.JwtParser(),
    private val conversationKitDispatchers: ConversationKitDispatchers = ConversationKitDispatchers(),
    // endregion
) : ActionProcessor {

    // region local storage
    private var awaitingLogin = false

    /**
     * Public to read, but only this class can replace it. Starts as the empty user unless one is
     * given, so failure results built before a user is set carry an empty user.
     */
    var currentUser: User = user
        private set

    /** The realtime connection's status, as its client last reported it. */
    var connectionStatus: ConnectionStatus = ConnectionStatus.DISCONNECTED
        private set

    /**
     * In-memory conversations keyed by id, holding unfiltered message lists; written when a
     * received message is appended, and consulted first by getPersistedConversation, ahead of the
     * repository and the stored user.
     */
    private val conversationsById: MutableMap<String, Conversation> = mutableMapOf()
    /**
     * Taken only in processMessageReceived, with lock before the try and unlock in its finally, so
     * a thrown error cannot leave it held; a kotlinx Mutex is not reentrant, so nothing called
     * while it is held may lock it again.
     */
    private val mutex = Mutex()
    /**
     * Held only while processSendMessage merges the network copy into the conversation, after the
     * request has returned, so the slow request runs outside the lock. It is a separate lock from
     * mutex and does not exclude processMessageReceived.
     */
    private val messageMutex = Mutex()
    // endregion

    /**
     * Switches to the conversation kit's dispatcher before handling, so callers on any thread reach
     * the handlers there. The routing by action type happens in UserActionProcessCoroutine.
     */
    override suspend fun process(action: Action): ActionResult = withContext(
        conversationKitDispatchers.dispatcher()
    ) {
        UserActionProcessCoroutine(action, this@UserActionProcessor).process()
    }

    /**
     * A new router is built for every action. It holds only the action and the processor, so that
     * the when below can reach the processor's private handlers through with(processor).
     */
    private class UserActionProcessCoroutine(
        private val action: Action,
        private val processor: UserActionProcessor
    ) {
        /** Dispatches [action] to the matching handler; unknown actions are logged and reported as unhandled. */
        suspend fun process(): ActionResult = with(processor) {
            // Several actions share a handler: RemoveConversation and ClearConversation both only
            // delete from the repository; LoadMessages is rewrapped as LoadMoreMessages;
            // UploadFile is rewrapped as a SendMessage with the same conversation id and message,
            // so a FileUpload message takes the upload branch of sendMessageRestRequest;
            // GetConversations and LoadConversationPage both fetch one page, passing offset or
            // page as the offset.
            when (action) {
                is Action.CreateUser -> processCreateUser()
                is Action.RefreshConversation -> processRefreshConversation(action)
                is Action.SendPostback -> sendPostback(action)
                is Action.RefreshUser -> processRefreshUser()
                is Action.GetConversation -> processGetConversation(action)
                is Action.RemoveConversation -> processConversationRemoved(action.conversationId)
                is Action.CreateConversation -> processCreateConversation(action)
                is Action.GetConversations -> processGetConversations(action.offset)
                is Action.UpdateConversation -> updateConversation(action)
                is Action.LogoutUser -> processLogoutUser()
                is Action.UpdatePushToken -> updatePushToken(action)
                is Action.LoadConversationPage -> processGetConversations(action.page)
                is Action.GetProactiveMessage -> processGetProactiveMessage(action)
                is Action.Reconnect -> reconnect()
                is Action.ClearConversation -> processConversationRemoved(action.conversationId)
                is Action.SendMessage -> processSendMessage(action)
                is Action.LoadMoreMessages -> processLoadMoreMessages(action)
                is Action.LoginUser -> processLoginUser(action)
                is Action.LoadMessages -> processLoadMoreMessages(
                    Action.LoadMoreMessages(action.conversationId, action.beforeTimestamp)
                )
                is Action.PrepareUser -> processPreparePushToken(action)
                is Action.ChangeConnectionStatus -> changeConnectionStatus(action)
                is Action.ReceiveMessage -> processMessageReceived(action)
                is Action.PrepareMessage -> processPrepareMessage(action)
                is Action.StoreMessage -> processAddProactiveMessage(action)
                is Action.ReceiveActivity -> processActivityAction(action)
                is Action.SendActivity -> sendActivityData(action)
                is Action.AddConversationTags -> processAddConversationTags(action)
                is Action.RemoveConversationTags -> removeConversationTags(action)
                is Action.AddConversationFields -> processAddConversationFields(action)
                is Action.UploadFile -> processSendMessage(Action.SendMessage(action.conversationId, action.message))
                is Action.SetLocale -> updateAppUserLocale(action)
                is Action.Forward -> ActionResult.Forwarded(action.payload)
                is Action.Stop -> {
                    // Done is returned only after the realtime client's disconnect returns; if it
                    // throws, the exception propagates and no result is produced.
                    fayeClient.disconnect()
                    ActionResult.Done
                }
                is Action.ClearConversationFields -> processClearConversationFields()
                is Action.ClearConversationTags -> processClearTags()
                is Action.Start -> {
                    // Start mirrors Stop: the realtime client connects before Done is reported, and
                    // any exception it throws escapes instead of becoming a result. Neither branch
                    // returns user or conversation data, only the completion signal.
                    fayeClient.connect()
                    ActionResult.Done
                }
                is Action.ClearProactiveMessage -> processClearProactiveMessage(action)
                is Action.ConversationAdded -> processConversationAdded(action.conversationId)
                is Action.ConversationUpdated -> mapConversationUpdatedToResult(action)
                is Action.ConversationRemoved -> mapConversationRemovedToResult(action)
                is Action.GetVisitType -> processGetVisitType()
                is Action.VisitTypeReceived -> setVisitTypeReceived(action)
                is Action.UserChange -> handleUserChange(action)
                is Action.ProactiveReferral -> processProactiveMessageReferral(action)
                else -> Logger.warn(LOG_TAG, "$action cannot be processed.").let { ActionResult.Unhandled }
            }
        }
    }

    /**
     * Removes the stored proactive message with this id and reports Empty. There is no try here,
     * so an error from the repository escapes process instead of becoming a result; the same holds
     * for the tag and field handlers.
     */
    private suspend fun processClearProactiveMessage(action: Action.ClearProactiveMessage): ActionResult {
        proactiveMessageRepository.clear(action.id)
        return ActionResult.Empty
    }

    private suspend fun processClearTags(): ActionResult {
        metadataProvider.clearTags()
        return ActionResult.Empty
    }

    private suspend fun removeConversationTags(action: Action.RemoveConversationTags): ActionResult {
        metadataProvider.removeTags(action.tags)
        return ActionResult.Empty
    }

    /**
     * Only records the status the action carries and echoes it back; nothing is connected or
     * disconnected here, and later reads of connectionStatus see this value.
     */
    private fun changeConnectionStatus(action: Action.ChangeConnectionStatus): ActionResult {
        connectionStatus = action.connectionStatus
        return ActionResult.ConnectionStatusChanged(connectionStatus)
    }

    // Like Start, reports Done once the realtime client has connected again as the stored user.
    private suspend fun reconnect(): ActionResult {
        // disconnect always runs before connect. As with Start and Stop, an exception from either
        // call escapes instead of becoming a result.
        fayeClient.disconnect()
        fayeClient.connect()
        return ActionResult.Done
    }

    /**
     * Fetches the conversation, which getConversationFromNetwork already saves to the repository,
     * saves it a second time and reports it. Every failure, auth and network errors included,
     * becomes a ConversationAdded Failure without going through handleThrowable, so nothing is
     * revoked or reauthenticated here.
     */
    private suspend fun processConversationAdded(
        conversationId: String
    ): ActionResult {
        return try {
            val conversationUpdate = getConversationFromNetwork(conversationId)

            conversationRepository.saveConversation(conversationUpdate)

            // The updated user is only persisted; the in-memory user is left as it is. Only the
            // entry with the same id is swapped.
            val user = currentUser.copy(
                conversations = currentUser.conversations.map {
                    // A conversation that is not yet in currentUser's list is not added, because
                    // map only replaces entries; in that case the saved user has the same
                    // conversations as before.
                    if (it.id == conversationUpdate.id) conversationUpdate else it
                }
            )

            appRepository.saveUser(user)

            ActionResult.ConversationAdded(Success(conversationUpdate))
        } catch (t: Throwable) {
            ActionResult.ConversationAdded(Failure(t))
        }
    }

    /**
     * Applies a read receipt. With no author type the event is dropped as Empty. With an author
     * type, the conversation's read state is updated according to who read it, and the same
     * updated copy is written to currentUser, the saved user, the repository and
     * conversationsById.
     */
    private suspend fun processConversationReadActivity(
        activityEvent: ActivityEvent
    ): ActionResult {
        activityEvent.authorType?.let { authorType ->
            val conversationId = activityEvent.conversationId
            // getPersistedConversation checks conversationsById first, so when it returns null the
            // map has no entry either, and the fallback result after this block carries a null
            // conversation.
            return getPersistedConversation(conversationId)?.let { conversation ->
                val updatedConversation = when (authorType) {
                    AuthorType.USER -> {
                        // A user read resets that participant's unread count to 0 and sets its
                        // lastRead to the event time. ownParticipant then becomes whichever
                        // participant has the author's id, or null when none has it.
                        val participants = conversation.participants.map {
                            if (it.id == activityEvent.authorId) {
                                it.copy(unreadCount = 0, lastRead = activityEvent.timestamp)
                            } else {
                                it
                            }
                        }

                        conversation.copy(
                            participants = participants,
                            ownParticipant = participants.find { it.id == activityEvent.authorId }
                        )
                    }
                    // A business read moves only the conversation's own lastRead; participants and
                    // unread counts are left as they were.
                    AuthorType.BUSINESS -> {
                        conversation.copy(
                            lastRead = activityEvent.timestamp
                        )
                    }
                }

                // Replaces the conversation in currentUser's list by id only; a conversation that
                // is absent from the list is not added to it.
                currentUser = currentUser.copy(
                    conversations = currentUser.conversations.map {
                        if (it.id == conversationId) {
                            updatedConversation
                        } else {
                            it
                        }
                    }
                )

                appRepository.saveUser(currentUser)
                // Unlike saveConversation, the repository receives the full message list here,
                // with no filter on Sent status.
                conversationRepository.saveConversation(updatedConversation)

                conversationsById[conversationId] = updatedConversation

                // Reads back the entry that was just written, so the result always carries
                // updatedConversation.
                ActionResult.ActivityEventReceived(activityEvent, conversationsById[conversationId])
            } ?: ActionResult.ActivityEventReceived(activityEvent, conversationsById[conversationId])
        } ?: return ActionResult.Empty
    }

    /**
     * Deletes only the repository copy. conversationsById and currentUser's list keep the
     * conversation, so getPersistedConversation can still return it from memory afterwards. Every
     * failure becomes a Removed Failure.
     */
    private suspend fun processConversationRemoved(
        conversationId: String
    ): ActionResult {
        return try {
            conversationRepository.delete(conversationId)

            ActionResult.Removed(Success(conversationId))
        } catch (t: Throwable) {
            ActionResult.Removed(Failure(t))
        }
    }

    /**
     * JSON decoding failures are reported directly as a CreateConversationResult. Other errors go
     * to handleThrowable only when they are auth or network errors, so the result can then be
     * Revoked, Empty, UserId or None instead of a CreateConversationResult.
     */
    private suspend fun processCreateConversation(action: Action.CreateConversation): ActionResult =
        try {
            handleCreateConversationResult(action)
        } catch (badResponse: JsonDataException) {
            Logger.e(
                LOG_TAG,
                "POST request to create conversation failed to decode malformed JSON response.",
                badResponse
            )
            ActionResult.CreateConversationResult(Failure(badResponse), currentUser)
        } catch (throwable: Throwable) {
            Logger.e(LOG_TAG, "Failed to create conversation.", throwable)
            if (throwable.isAuthError() || throwable.isNetworkError()) {
                handleThrowable(throwable)
            } else {
                ActionResult.CreateConversationResult(Failure(throwable), currentUser)
            }
        }

    /**
     * Always reports the UserNotCreated error. No request is made; only the client id is read from
     * authService to go with the result.
     */
    private suspend fun processCreateUser(): ActionResult.CreateUserResult =
        ActionResult.CreateUserResult(
            settings,
            appConfig,
            Failure(ConversationKitError.UserNotCreated),
            authService.getClientId()
        )

    // Uses the stored conversation when there is one; otherwise fetches it and updates the in-memory copy.
    private suspend fun processGetConversation(action: Action.GetConversation) =
        try {
            // The stored copy may come from memory, from the repository, or from the saved user's
            // list, whichever comes first. A hit is returned as it is, with no network request.
            val savedConversation = getPersistedConversation(action.conversationId)
            if (savedConversation != null) {
                // true marks a conversation found locally; the network path and every failure pass
                // false.
                ActionResult.GetConversationResult(
                    Success(savedConversation),
                    true
                )
            } else {
                // The fetch saves the server copy to the repository. updateConversationInMemory
                // then merges in the pending and failed messages that are cached, caches the
                // result and stores the last message in the user.
                val conversation = getConversationFromNetwork(action.conversationId)
                val updatedConversation = updateConversationInMemory(conversation)
                ActionResult.GetConversationResult(
                    Success(updatedConversation),
                    false
                )
            }
        } catch (badResponse: JsonDataException) {
            Logger.e(
                LOG_TAG,
                "GET request for Conversation failed to decode malformed JSON response.",
                badResponse
            )
            ActionResult.GetConversationResult(
                Failure(badResponse),
                false
            )
        } catch (throwable: Throwable) {
            Logger.e(LOG_TAG, "Failed to get conversation.", throwable)
            if (throwable.isAuthError() || throwable.isNetworkError()) {
                handleThrowable(throwable)
            } else {
                ActionResult.GetConversationResult(
                    Failure(throwable),
                    false
                )
            }
        }

    /**
     * Every error, auth and network included, becomes a Failure without going through
     * handleThrowable. The page is normalized but neither saved nor cached, so paging does not
     * change local state.
     */
    private suspend fun processGetConversations(offset: Int) = try {
        val conversationPagination = getConversationsFromNetwork(offset)
        ActionResult.GetConversationsResult(Success(conversationPagination))
    } catch (ex: Throwable) {
        ActionResult.GetConversationsResult(Failure(ex))
    }

    /**
     * A missing proactive message gives a Failure with IllegalArgumentException; an error thrown
     * by the repository itself is not caught and escapes.
     */
    private suspend fun processGetProactiveMessage(action: Action.GetProactiveMessage) =
        ActionResult.GetProactiveMessageResult(
            proactiveMessageRepository.getProactiveMessage(action.proactiveMessageId)
                ?.let { Success(it) }
                ?: Failure(
                    IllegalArgumentException("Couldn't find proactive message for id ${action.proactiveMessageId}")
                )
        )

    private suspend fun processGetVisitType() =
        ActionResult.GetVisitTypeResult(authService.getVisitType())

    /**
     * Loads the page of messages before beforeTimestamp and puts it in front of the stored
     * messages. Returns Unchanged without a request when the stored conversation says there is
     * nothing older, and returns Unchanged after the request when the page overlaps what is
     * already stored.
     */
    private suspend fun processLoadMoreMessages(action: Action.LoadMoreMessages): ActionResult {
        try {
            val currentConversation = getPersistedConversation(action.conversationId)
            // An unknown conversation defaults to true, so a first page is still requested for it.
            val canContinuePaging = currentConversation?.hasPrevious ?: true
            if (!canContinuePaging) return ActionResult.Unchanged
            val response = getMessagesFromNetwork(action.conversationId, action.beforeTimestamp)

            if (currentConversation != null) {
                // Any shared id between the page and the stored messages makes the whole page
                // count as already loaded. For example, stored ids a,b and page ids b,c return
                // Unchanged, so c is never added.
                val containsDuplicate = currentConversation.messages
                    .any { message -> response.messages.any { message.id == it.id } }

                if (containsDuplicate) return ActionResult.Unchanged
            }

            // Used only for currentUser's copy; each stored message is passed through
            // MessageListMapper.merge with the stored conversation. An unknown conversation
            // contributes no existing messages.
            val existingMessages = currentConversation?.messages?.map {
                MessageListMapper.merge(it, currentConversation)
            } ?: emptyList()

            // If the conversation is not in currentUser's list, nothing changes here, but the user
            // is still saved below.
            val updatedConversations = currentUser.conversations.map { conv ->
                if (conv.id == action.conversationId) {
                    val updatedMessages = response.messages + existingMessages
                    // A null hasPrevious from the server is read as false, which makes the
                    // canContinuePaging check return Unchanged on the next call.
                    return@map conv.copy(messages = updatedMessages, hasPrevious = response.hasPrevious ?: false)
                }
                return@map conv
            }
            currentUser = currentUser.copy(conversations = updatedConversations)
            appRepository.saveUser(currentUser)

            if (currentConversation != null) {
                // The repository and memory copies get the stored messages without the merge step,
                // and the repository receives the full list rather than only Sent messages. For an
                // unknown conversation neither the repository nor the map is updated.
                val updatedMessages = response.messages + currentConversation.messages
                val updatedConversation =
                    currentConversation.copy(messages = updatedMessages, hasPrevious = response.hasPrevious ?: false)
                conversationRepository.saveConversation(updatedConversation)
                conversationsById[action.conversationId] = updatedConversation
            }

            // The page timestamp is the received value of the first message in the response.
            // first() throws on an empty page, and the catch below then handles it like any other
            // error, as a MessagesLoaded failure.
            return ActionResult.MessagesLoaded(
                action.conversationId,
                conversationsById[action.conversationId],
                response.messages.first().received,
                Success(response.messages)
            )
        } catch (e: JsonDataException) {
            Logger.error(
                LOG_TAG,
                "GET request for Messages failed to decode malformed JSON response.",
                e
            )
            // A 0.0 timestamp goes with every failed MessagesLoaded result.
            return ActionResult.MessagesLoaded(
                action.conversationId,
                conversationsById[action.conversationId],
                0.0,
                Failure(e)
            )
        } catch (e: Throwable) {
            Logger.error(LOG_TAG, "Failed to get messages.", e)
            // Only network and auth failures go to handleThrowable; any other error becomes a
            // MessagesLoaded failure with a 0.0 timestamp.
            return if (e.isNetworkError() || e.isAuthError()) {
                handleThrowable(e)
            } else {
                ActionResult.MessagesLoaded(
                    action.conversationId,
                    conversationsById[action.conversationId],
                    0.0,
                    Failure(e)
                )
            }
        }
    }

    private suspend fun processLoginUser(action: Action.LoginUser): ActionResult {
        // Skips only when the JWT matches and no new login is awaited; otherwise the login request is
        // sent again.
        if (currentUser.jwt == action.jwt && !awaitingLogin) {
            Logger.info(LOG_TAG, "Login skipped: user with this JWT already logged in")
            return ActionResult.LoginSkipped(Success(currentUser))
        }
        return try {
            val appId = settings.appId
            val clientId = authService.getClientId()
            val pushToken = authService.getPushToken()
            val clientDto = clientDtoFactory.create(appId, clientId, pushToken)
            // With no session token the request carries only the JWT's externalId and the client;
            // with a session token it also carries the current user id and token, the merge=true
            // form.
            val loginRequestBody = if (currentUser.sessionToken == null) {
                Logger.debug(LOG_TAG, "Building login request... [merge=false]")
                LoginRequestBody(
                    unwrap(jwtParser.parse(action.jwt)).externalId,
                    clientDto
                )
            } else {
                Logger.debug(LOG_TAG, "Building login request... [merge=true]")
                LoginRequestBody(
                    unwrap(jwtParser.parse(action.jwt)).externalId,
                    clientDto,
                    currentUser.id,
                    currentUser.sessionToken,
                )
            }
            // The raw JWT itself is passed with the login request.
            val userDto = restClient.loginUser(action.jwt, loginRequestBody)
            // The new user's authentication type becomes Jwt with this token. processLogoutUser
            // checks for this type to decide whether to call the logout endpoint.
            val user =
                userDto.toUser(
                    appConfig.app.id,
                    AuthenticationType.Jwt(action.jwt)
                )
            appRepository.saveUser(user)
            currentUser = user
            // The new user is saved and cached first; only then is the realtime connection dropped
            // and the awaited login counted as done.
            fayeClient.disconnect()
            awaitingLogin = false
            ActionResult.LoggedIn(
                settings,
                appConfig,
                Success(currentUser),
                authService.getClientId()
            )
        } catch (e: Exception) {
            // Failures here never reach handleThrowable, so an auth error leaves the stored state,
            // the realtime connection and awaitingLogin as they were, and a later LoginUser tries
            // again.
            Logger.error(LOG_TAG, "Failed to login", e)
            ActionResult.LoggedIn(
                settings,
                appConfig,
                Failure(e),
                authService.getClientId()
            )
        }
    }

    private suspend fun processLogoutUser(): ActionResult.LogoutUser {
        val userAuthenticationType = currentUser.authenticationType

        // Users without JWT authentication are cleared locally with no logout request. revokeUser
        // then clears storage a second time and, given no throwable, always reports Success.
        if (userAuthenticationType !is AuthenticationType.Jwt) {
            clearStorageAndDisconnectFromFaye()

            return ActionResult.LogoutUser(settings, appConfig, revokeUser().result)
        }
        return try {
            val appId = appConfig.app.id
            val userId = currentUser.id
            val integrationId = settings.integrationId
            val clientId = authService.getClientId()
            val pushToken = authService.getPushToken()
            // The client for logout is built from integrationId, while login builds it from appId.
            val clientDto = clientDtoFactory.create(
                integrationId,
                clientId,
                pushToken
            )
            val logoutRequestBody = LogoutRequestBody(clientDto)
            // If this request throws, nothing is cleared and a Failure is returned, so the user
            // stays stored and connected.
            restClient.logoutUser(appId, userId, logoutRequestBody)

            clearStorageAndDisconnectFromFaye()

            ActionResult.LogoutUser(settings, appConfig, revokeUser().result)
        } catch (error: Throwable) {
            Logger.e(LOG_TAG, "Failed to logout the user", error)

            ActionResult.LogoutUser(settings, appConfig, Failure(error))
        }
    }

    private suspend fun processMessageReceived(action: Action.ReceiveMessage): ActionResult {
        // lock is called before the try, so unlock in finally runs only once the lock is actually
        // held; an error anywhere below still releases it.
        mutex.lock()
        return try {
            val persistedConversation = getPersistedConversation(action.conversationId)

            var duplicate = false
            // An unknown conversation, or one with no messages, skips the scan, so the incoming
            // message can never be a duplicate there.
            if (persistedConversation != null && persistedConversation.messages.isNotEmpty()) {

                for (message in persistedConversation.messages) {
                    // A message counts as a duplicate when its id is already stored, or when a
                    // stored message has the same author and this device's client id equals the
                    // incoming clientId. Either match stops the scan.
                    if (message.id == action.message.id || (message.author.id == action.message.author.id &&
                                authService.getClientId() == action.message.clientId)
                    ) {
                        duplicate = true
                        break
                    }
                }
            }

            // The merge runs even for a duplicate, but its result is used only when the message is
            // not a duplicate.
            val message = persistedConversation?.let { conversation ->
                MessageListMapper.merge(action.message, conversation)
            } ?: action.message

            if (duplicate) {
                ActionResult.Duplicate

            } else {
                currentUser = currentUser.copy(
                    conversations = currentUser.conversations.map { conversation ->
                        if (conversation.id == action.conversationId) {
                            // currentUser's copy of the conversation gets a one-message list
                            // holding just this message, the same last-message shape
                            // updateConversationInMemory gives the stored user.
                            conversation.copy(messages = listOf(message))
                        } else {
                            conversation
                        }
                    }
                )
                appRepository.saveUser(currentUser)

                // Only a known conversation is appended to, saved unfiltered to the repository and
                // cached. For an unknown one the repository and map are left alone, so the
                // result's conversation is null.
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

    /**
     * Both mappers only wrap the id from the action; nothing is fetched, stored or removed.
     */
    private fun mapConversationUpdatedToResult(action: Action.ConversationUpdated): ActionResult =
        ActionResult.ConversationUpdated(action.conversationId)

    private fun mapConversationRemovedToResult(action: Action.ConversationRemoved): ActionResult =
        ActionResult.ConversationRemoved(action.conversationId)

    private suspend fun processRefreshUser() =
        try {
            // The request is authorized with the header of the user held before the refresh.
            val backendUser = restClient.getAppUser(currentUser.toAuthorizationHeader())
            // The authentication type is taken from the previous user value, so it survives the
            // refresh.
            currentUser = backendUser.toUser(appConfig.app.id, currentUser.authenticationType)
            appRepository.saveUser(currentUser)
            // Only the first active conversation is looked up, preferring memory, then the
            // repository, then the saved user. When no conversation is active, the result carries
            // a null conversation.
            val active = currentUser.conversations.find { it.isActive }
            val conversation = active?.run { getPersistedConversation(id) }

            ActionResult.UserRefreshed(Success(currentUser), conversation)
        } catch (e: JsonDataException) {
            Logger.e(LOG_TAG, "GET request for AppUser failed to decode malformed JSON response.", e)
            // Failure results here carry no conversation.
            ActionResult.UserRefreshed(Failure(e))
        } catch (e: Throwable) {
            Logger.e(LOG_TAG, "Failed to get appUser.", e)
            if (e.isNetworkError() || e.isAuthError()) handleThrowable(e)
            else ActionResult.UserRefreshed(Failure(e))
        }

    private suspend fun processPrepareMessage(action: Action.PrepareMessage): ActionResult {
        val messageContent = action.message.content
        // Text that is empty or only whitespace is dropped with Done, and nothing is stored.
        if (messageContent is MessageContent.Text && messageContent.text.isBlank()) {
            return ActionResult.Done
        }

        // An unknown conversation also yields Done, so the message is neither prepared nor cached.
        val conversation = getPersistedConversation(action.conversationId) ?: return ActionResult.Done
        // A pending copy of this message is already in the conversation.
        val duplicatedMessage = conversation.messages.find {
            MessageListMapper.isSameMessage(it, action.message) && it.status is MessageStatus.Pending
        }
        if (duplicatedMessage != null) return ActionResult.Done
        // Author id and display name are always overwritten from currentUser. For example, first
        // name Ann and no last name gives "Ann" after trim.
        val newMessage = action.message.copy(
            author = action.message.author.copy(
                id = currentUser.id,
                displayName = "${currentUser.firstName ?: ""} ${currentUser.lastName ?: ""}".trim()
            ),
            status = MessageStatus.Pending()
        )
        // The upsert replaces the message with the action message's id, or appends it when none
        // matches, and the list is then sorted by received. The pending copy is kept only in
        // conversationsById; the repository and the user are not written.
        val updatedConversation = conversation.copy(messages = conversation.messages
            .upsert(newMessage) { it.id == action.message.id }
            .sortedBy { it.received }
        )

        conversationsById[updatedConversation.id] = updatedConversation

        // updateMetadata receives the conversation's stored metadata, and its return value is
        // passed alongside the provider's current metadata from getMetadata.
        return ActionResult.MessageCreated(
            newMessage,
            action.conversationId,
            updatedConversation,
            metadataProvider.updateMetadata(conversation.metadata),
            metadataProvider.getMetadata()
        )
    }

    private suspend fun processProactiveMessageReferral(action: Action.ProactiveReferral): ActionResult =
        try {
            // The referral response is normalized and saved to the repository, then merged in
            // memory the same way a refresh is, so pending and failed local messages survive.
            val conversation = getProactiveMessageReferral(action)
            val updatedConversation = updateConversationInMemory(conversation)

            ActionResult.ConversationFetched(Success(updatedConversation), false)
        } catch (e: JsonDataException) {
            Logger.e(
                LOG_TAG,
                "Request for proactive message referral failed to decode malformed JSON response.",
                e
            )
            ActionResult.ConversationFetched(Failure(e), false)
        } catch (e: Throwable) {
            Logger.e(LOG_TAG, "Failed to process proactive message referral.", e)
            if (e.isNetworkError() || e.isAuthError()) handleThrowable(e)
            else ActionResult.ConversationFetched(Failure(e), false)
        }

    private suspend fun processRefreshConversation(action: Action.RefreshConversation): ActionResult =
        try {
            // Fetches, saves and merges like the network branch of processGetConversation, but
            // always reports the merged copy and never reads local state first.
            val conversation = getConversationFromNetwork(action.conversationId)
            val updatedConversation = updateConversationInMemory(conversation)
            ActionResult.ConversationRefreshed(Success(updatedConversation))
        } catch (e: JsonDataException) {
            Logger.e(LOG_TAG, "GET request for Conversation failed to decode malformed JSON response.", e)
            ActionResult.ConversationRefreshed(Failure(e))
        } catch (e: Throwable) {
            Logger.e(LOG_TAG, "Failed to refresh conversation.", e)
            if (e.isNetworkError() || e.isAuthError()) handleThrowable(e)
            else ActionResult.ConversationRefreshed(Failure(e))
        }

    private suspend fun processSendMessage(action: Action.SendMessage): ActionResult {
        try {
            // The whole send, including the settings wait and the single retry, must finish within
            // SEND_MESSAGE_TIMEOUT_MINS, 1 minute or 60000 ms. On expiry withTimeout throws
            // TimeoutCancellationException, which reaches the Throwable catch below.
            val networkMessage = withTimeout(TimeUnit.MINUTES.toMillis(SEND_MESSAGE_TIMEOUT_MINS)) {
                try {
                    // awaitSettings runs before each attempt, so the retry also waits for the
                    // settings again.
                    settings.awaitSettings()
                    sendMessageRestRequest(action)
                } catch (unknownHostException: UnknownHostException) {
                    // Retried once when the host could not be resolved.
                    settings.awaitSettings()
                    // A second UnknownHostException is not caught here and goes to the outer
                    // handlers.
                    sendMessageRestRequest(action)
                }
            }

            messageMutex.withLock {
                // The conversation is read inside the lock, so a send that finishes later merges
                // into the copy already updated by an earlier one.
                val conversation = getPersistedConversation(action.conversationId)

                if (conversation != null) {
                    // The network copy replaces the message with the action message's id, or is
                    // appended when none matches, and the list is then sorted by received.
                    val updatedConversation =
                        conversation.copy(
                            messages =
                            conversation.messages.upsert(
                                networkMessage,
                                MessageActionIdPredicate(action),
                            ).sortedWith(MessageTimestampComparator()),
                        )

                    // saveConversation persists only Sent messages, but memory and currentUser get
                    // the full list, with the conversation added to the user when it is missing.
                    saveConversation(updatedConversation)

                    // Returning from inside withLock still releases the lock, because withLock is
                    // inline and unlocks in a finally.
                    return ActionResult.MessageSent(
                        message = Success(networkMessage),
                        conversationId = action.conversationId,
                        networkMessage = networkMessage,
                        conversation = updatedConversation,
                    )
                } else {
                    // For an unknown conversation the sent message is stored nowhere, and a plain
                    // Success is returned.
                    return ActionResult.Success()
                }
            }
        } catch (malformedJson: JsonDataException) {
            Logger.e(LOG_TAG, POST_REQUEST_FAILED_MESSAGE, malformedJson)
            // Marks every persisted message whose created value matches as failed, in the
            // repository and in memory, then builds the failure result from that copy, which is
            // null when the conversation is unknown.
            val conversation = updateConversationWithFailure(action, malformedJson)
            return createMessageFailureResult(action, conversation, malformedJson)
        } catch (throwable: Throwable) {
            Logger.e(LOG_TAG, SEND_MESSAGE_FAILED_MESSAGE, throwable)
            // Network and auth errors skip the failure update, so the message is not marked
            // as failed.
            if (throwable.isNetworkError() || throwable.isAuthError()) {
                return handleThrowable(throwable)
            }

            val conversation = updateConversationWithFailure(action, throwable)
            return createMessageFailureResult(action, conversation, throwable)
        }
    }

    private suspend fun sendPostback(
        action: Action.SendPostback
    ): ActionResult {
        // Both the app user id and the author id are currentUser's id. Every failure, auth and
        // network errors included, becomes a PostbackResponse Failure; handleThrowable is not
        // used.
        try {
            val appUserId = currentUser.id
            val conversationId = action.conversationId
            val authorId = currentUser.id
            val authorType = AuthorType.USER.value
            // The client is built from the same app id, client id and push token that
            // updateConversation uses.
            val authorClient = clientDtoFactory.create(
                settings.appId,
                authService.getClientId(),
                authService.getPushToken()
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

            restClient.postPostback(
                appUserId = appUserId,
                conversationId = conversationId,
                sendPostbackRequest = postbackRequest
            )

            return ActionResult.PostbackResponse(Success(action.actionId))
        } catch (t: Throwable) {
            Logger.error(LOG_TAG, "POST request to send a Postback failed.", t)
            return ActionResult.PostbackResponse(Failure(t))
        }
    }

    private suspend fun setVisitTypeReceived(
        action: Action.VisitTypeReceived
    ): ActionResult {
        val visitType = action.visitType
        // Only records the visit type with authService; Done is returned unless that call throws.
        authService.markVisitTypeReceived(visitType)

        return ActionResult.Done
    }

    /**
     * Reads only conversationsById, not the repository or the saved user, so a conversation that
     * is not cached gives a null conversation in the result.
     */
    private fun processTypingActivity(activityEvent: ActivityEvent): ActionResult {
        Logger.debug(
            LOG_TAG,
            "Process typing activity: ${activityEvent.type}"
        )
        val conversation = conversationsById[activityEvent.conversationId]

        return ActionResult.TypingActivity(activityEvent, conversation)
    }

    private suspend fun updateAppUserLocale(
        action: Action.SetLocale
    ): ActionResult {
        // Always returns Done. Failures are only logged and never reach handleThrowable, so the
        // caller cannot tell whether the locale was updated.
        try {
            val request = UpdateAppUserLocaleDto(action.locale)
            val appUserId = currentUser.id

            restClient.putAppUser(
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
        action: Action.UpdateConversation
    ): ActionResult {
        try {
            val appId: String = settings.appId
            val clientId: String = authService.getClientId()
            val pushToken: String? = authService.getPushToken()
            val client: ClientDto =
                clientDtoFactory.create(appId, clientId, pushToken)
            val appUserId = currentUser.id
            val conversationId = action.conversationId

            val updateConversationRequest =
                UpdateConversationRequestDto(
                    client,
                    action.conversationState
                )

            val response = restClient.putConversation(
                appUserId = appUserId,
                conversationId = conversationId,
                request = updateConversationRequest
            )

            // The response is normalized and saved to the repository only; conversationsById and
            // currentUser keep their previous copies.
            val conversation = response.toConversation(currentUser.id)
            conversationRepository.saveConversation(conversation.normalized())

            return ActionResult.Done
        } catch (error: JsonDataException) {
            Logger.error(
                LOG_TAG,
                "PUT request for updating Conversation failed to decode malformed JSON response.",
                error
            )

            // Every path returns Done, whether the update succeeded, failed to decode or failed
            // otherwise.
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

    private fun handleUserChange(action: Action.UserChange): ActionResult {
        // A different user id sets awaitingLogin, so the next LoginUser is sent even with the same
        // JWT, and the current externalId is returned. With no externalId the result is Done, but
        // awaitingLogin is still set. The same id gives Done and changes nothing.
        if (currentUser.id != action.user.id) {
            awaitingLogin = true
            return currentUser.externalId?.let {
                ActionResult.UserChanged(it)
            } ?: ActionResult.Done
        }

        return ActionResult.Done
    }

    // region reauth
    // Only the first call clears the stored state; later calls return Empty.
    private suspend fun reAuthenticateUser(): ActionResult {
        if (awaitingLogin) {
            return ActionResult.Empty
        } else {
            awaitingLogin = true
        }

        // awaitingLogin stays true until processLoginUser succeeds, which is why later auth errors
        // return Empty without clearing storage again. Storage is cleared before the result is
        // built.
        clearStorageAndDisconnectFromFaye()
        // The externalId is returned so the caller can log the same user in again; a user without
        // one gives Empty.
        return currentUser.externalId?.let { ActionResult.UserId(it) } ?: ActionResult.Empty
    }
    // endregion

    private suspend fun revokeUser(throwable: Throwable? = null): ActionResult.Revoked {
        // Clears all storage and disconnects before building the result. A throwable gives a
        // Failure result, no throwable gives Success(Unit).
        clearStorageAndDisconnectFromFaye()
        return ActionResult.Revoked(
            settings,
            appConfig,
            throwable?.let { Failure(it) } ?: Success(Unit)
        )
    }

    private suspend fun buildCreateConversationRequestDto(
        conversationType: ConversationType,
        signedCampaignData: String?,
        metadata: Map<String, Any>
    ): CreateConversationRequestDto {
        // Null or empty campaign data gives CONVERSATION_START; any other value marks the new
        // conversation PROACTIVE.
        val type = if (signedCampaignData.isNullOrEmpty()) {
            ConversationStartType.CONVERSATION_START
        } else {
            ConversationStartType.PROACTIVE
        }
        val client = clientDtoFactory.create(
            settings.integrationId,
            authService.getPushToken(),
            authService.getClientId()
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
        // Disconnects first, then clears the REST client state and the conversation, app and
        // proactive message repositories. conversationsById and currentUser are not reset here.
        fayeClient.disconnect()
        restClient.clear()

        conversationRepository.clear()
        appRepository.clear()
        proactiveMessageRepository.clear()
    }

    // Only sent messages are persisted; the in-memory copy keeps all of them.
    private suspend fun saveConversation(conversation: Conversation) {
        val sentConversation = conversation.copy(messages = conversation.messages.filter { it.status is MessageStatus.Sent })
        conversationRepository.saveConversation(sentConversation)
        conversationsById[conversation.id] = conversation

        // Unlike the map-based updates elsewhere, the upsert adds the conversation to
        // currentUser's list when it is missing, and the user copy carries the full message list.
        val conversations: List<Conversation> =
            currentUser.conversations.upsert(conversation) { it.id == conversation.id }
        // currentUser must be replaced before appRepository.saveUser below, or the stored user would
        // miss this conversation.
        currentUser = currentUser.copy(conversations = conversations)

        appRepository.saveUser(currentUser)
    }

    private suspend fun createConversationFromNetwork(
        conversationType: ConversationType,
        signedCampaignData: String?,
        metadata: Map<String, Any>
    ): Conversation {
        // The response is normalized and saved to the repository before it is returned; caching in
        // memory is left to the caller, here handleCreateConversationResult.
        val conversation = restClient.create(
            currentUser.toAuthorizationHeader(),
            buildCreateConversationRequestDto(
                conversationType = conversationType,
                signedCampaignData = signedCampaignData,
                metadata = metadata
            )
        ).toConversation(currentUser.id).normalized()
        conversationRepository.saveConversation(conversation)
        return conversation
    }
    // endregion

    /**
     * Posts the user's activity for a conversation. Callers get Success for every failure except
     * network and auth errors.
     */
    private suspend fun sendActivityData(action: Action.SendActivity): ActionResult {
        return try {
            // The author is identified by the user's externalId, not by user id.
            val authorDto = AuthorDto(
                externalId = currentUser.externalId,
                type = AuthorType.USER.value,
                client =
                clientDtoFactory.create(
                    settings.appId,
                    authService.getClientId(),
                    authService.getClientId()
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
                currentUser.toAuthorizationHeader(),
                action.conversationId,
                requestDto
            )
            ActionResult.Success()
        } catch (e: JsonDataException) {
            Logger.e(
                LOG_TAG,
                "POST request for Sending Activity Data failed to decode malformed JSON response.",
                e
            )
            ActionResult.Success()
        } catch (e: Throwable) {
            Logger.e(LOG_TAG, "Failed to send activity data.", e)
            // Only network and auth errors reach handleThrowable. Any other failure is
            // logged, and the action still reports Success.
            when {
                e.isNetworkError() ||
                    e.isAuthError() -> handleThrowable(e)

                else -> ActionResult.Success()
            }
        }
    }

    private suspend fun sendMessageRestRequest(action: Action.SendMessage):
            Message {
        // File uploads wait for the realtime client to deliver the uploaded message, then take
        // author and localId from the local message. Every other content type uses the first
        // message of the REST response, with the same author and localId and the status forced to
        // Sent.
        return when (val messageContent = action.message.content) {
            is MessageContent.FileUpload -> {
                val response = restClient.uploadFile(
                    currentUser.toAuthorizationHeader(),
                    action.conversationId,
                    createUploadFileRequestDto(
                        action.message.localId,
                        messageContent
                    )
                )
                // The status is not set here, so it is whatever awaitMessage returns;
                // saveConversation later persists this message only if that status is Sent.
                fayeClient.awaitMessage(response.messageDto).copy(
                    author = action.message.author,
                    localId = action.message.localId
                )
            }

            else -> {
                val sendMessageResponseDto = restClient.sendMessage(
                    currentUser.toAuthorizationHeader(),
                    action.conversationId,
                    createSendMessageRequestDto(action)
                )
                MessageListMapper.toMessage(
                    messageDto = sendMessageResponseDto.messageDto.first(),
                    displayAuthor = action.message.author,
                    localId = action.message.localId
                ).copy(status = MessageStatus.Sent())
            }
        }
    }

    private fun createMessageFailureResult(
        action: Action.SendMessage,
        conversation: Conversation?,
        throwable: Throwable
    ): ActionResult {
        val errorWrapper = Failure(throwable)
        val conversationId = action.conversationId

        // Look for the message in the conversation
        val message =
            conversation?.messages?.firstOrNull { it.created == action.message.created }
                ?: action.message.copy(status = MessageStatus.failed(throwable))
        // When a persisted message has the same created, that copy is used. With a null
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
        action: Action.SendMessage,
        throwable: Throwable
    ): Conversation? {
        // Messages are matched by created, not localId, so every persisted message with
        // that timestamp gets the failure status. The result is whatever
        // transformPersistedConversation returns, which may be null.
        return transformPersistedConversation(action.conversationId) { message ->
            if (message.created == action.message.created) {
                message.copy(status = MessageStatus.failed(throwable))
            } else {
                message
            }
        }
    }

    /**
     * Unlike sendActivityData, the client DTO here is built with a null push token. The author also
     * carries the message's localId.
     */
    private suspend fun createSendMessageRequestDto(
        action: Action.SendMessage
    ) = SendMessageRequestDto(
        author =
        AuthorDto(
            externalId = currentUser.externalId,
            type = AuthorType.USER.value,
            client =
            clientDtoFactory.create(
                settings.appId,
                authService.getClientId(),
                null
            ),
            localId = action.message.localId
        ),
        message =
        MessageListMapper.toSendMessageDto(
            action.message
        )
    )

    private suspend fun transformPersistedConversation(
        conversationId: String,
        messageTransformation: (Message) -> Message
    ): Conversation? {
        // An unknown conversation returns null, and nothing is saved or cached.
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
        // Memory keeps every transformed message, pending and failed included; currentUser is not
        // updated here.
        conversationsById[conversationId] = transformedConversation
        return transformedConversation
    }

    /**
     * The author is identified by user id rather than externalId, the metadata is always an empty
     * map, and the source describes the file by uri, media type, size and name.
     */
    private suspend fun createUploadFileRequestDto(
        localId: String,
        messageContent: MessageContent.FileUpload
    ) = UploadFileRequestDto(
        author = AuthorDto(
            userId = currentUser.id,
            type = AuthorType.USER.value,
            client = clientDtoFactory.create(
                settings.appId,
                authService.getClientId(),
                authService.getClientId()
            ),
            localId = localId
        ),
        metadata = MetadataDto(
            emptyMap()
        ),
        source = FileUploadDto(
            url = messageContent.uri,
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
        // The user is saved before the merge below, so the stored user gets the server's last
        // message, not a local pending one.
        appRepository.saveUser(currentUser)

        // Only cached messages that are still pending or failed survive a refetch; sent messages
        // held locally are replaced by the server's copies.
        val cachedMessages = conversationsById[conversation.id]?.messages.orEmpty()
        // Local messages that are still pending or failed
        val unsentMessages = cachedMessages.filter {
            it.status is MessageStatus.Pending || it.status is MessageStatus.Failed
        }
        // union keeps each message once by equality, server messages first. For example, server
        // [s1] and cached pending [p1] give [s1, p1] before sorting.
        val messages = conversation.messages.union(unsentMessages).map { message ->
            val localMessage = cachedMessages.firstOrNull { it.id == message.id }
            if (localMessage != null) {
                if (message.content is MessageContent.Image && localMessage.content is MessageContent.FileUpload) {
                    message.copy(
                        created = localMessage.created,
                        content = message.content.copy(
                            localUri = localMessage.content.uri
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
        // Sorted by created, while processPrepareMessage and processSendMessage sort by received.
        val updatedConversation = conversation.copy(messages = messages.sortedBy { it.created })
        conversationsById[conversation.id] = updatedConversation
        return updatedConversation
    }

    private suspend fun getConversationFromNetwork(conversationId: String): Conversation {
        // Every call saves the fetched copy to the repository, so callers have already persisted
        // the server copy even if a later step fails.
        val conversation = restClient.getConversation(currentUser.toAuthorizationHeader(), conversationId)
            .toConversation(currentUser.id)
            .normalized()
        conversationRepository.saveConversation(conversation)
        return conversation
    }

    private suspend fun updatePushToken(action: Action.UpdatePushToken): ActionResult {
        val pushToken = action.pushToken
        // A decoding failure still yields a Success result that wraps a Failure and the token.
        // Auth and network errors go to handleThrowable, and any other error is wrapped the same
        // way as a decoding failure.
        return try {
            restClient.updatePushToken(
                currentUser.toAuthorizationHeader(),
                authService.getClientId(),
                UpdatePushTokenDto(pushToken, settings.appId)
            )
            ActionResult.Success(Success(Unit), pushToken)
        } catch (jsonDataException: JsonDataException) {
            Logger.e(LOG_TAG, LOG_FAILED_TO_DECODE_UPDATE_PUSH, jsonDataException)
            ActionResult.Success(Failure(jsonDataException), pushToken)
        } catch (error: Throwable) {
            Logger.e(LOG_TAG, LOG_FAILED_TO_UPDATE_PUSH, error)
            when {
                error.isAuthError() -> handleThrowable(error)
                error.isNetworkError() -> handleThrowable(error)
                else -> ActionResult.Success(Failure(error), pushToken)
                }
        }
    }

    private suspend fun getConversationsFromNetwork(offset: Int): ConversationsPagination {
        val conversationListResponse = restClient.getConversations(
            authorization = currentUser.toAuthorizationHeader(),
            userId = currentUser.id,
            offset = offset
        )
        val paginationMeta = conversationListResponse.meta
        // The conversations are normalized but neither saved nor cached; hasMore is taken straight
        // from the response meta.
        val conversationsList = conversationListResponse.conversations.map {
            it.toConversation(currentUser.id).normalized()
        }
        val hasMore = paginationMeta.hasMore
        return ConversationsPagination(conversationsList, hasMore)
    }

    private suspend fun getMessagesFromNetwork(
        conversationId: String,
        beforeMessageTimestamp: Double
    ): MessageList {
        val messagesResponse = restClient.getMessages(
            authorization = currentUser.toAuthorizationHeader(),
            conversationId = conversationId,
            beforeMessageTimestamp = beforeMessageTimestamp
        )
        return messagesResponse.fromDto()
    }

    private suspend fun getProactiveMessageReferral(
        action: Action.ProactiveReferral
    ): Conversation {
        val authorization = currentUser.toAuthorizationHeader()
        val conversationId = action.conversationId
        // campaignId is null when no proactive message id is given or when nothing is stored under
        // that id.
        val campaignId = getProactiveCampaignData(action.proactiveMessageId)
        val proactiveMessageReferralDto = ProactiveMessageReferralDto(
            campaignId = campaignId,
            author = AuthorDto(
                userId = currentUser.id,
                type = AuthorType.USER.value,
                client = clientDtoFactory.create(
                    settings.appId,
                    authService.getClientId(),
                    null
                )
            )
        )

        val response = restClient.sendReferral(
            authorization = authorization,
            conversationId = conversationId,
            proactiveMessageReferral = proactiveMessageReferralDto
        )

        val conversation = response.toConversation(currentUser.id).normalized()
        // Saved to the repository only; the caller merges and caches it with
        // updateConversationInMemory.
        conversationRepository.saveConversation(conversation)
        return conversation
    }

    /**
     * Looks in memory first, then the repository, then the saved user's list. The last source may
     * hold only a conversation's latest message, since updateConversationInMemory and
     * processMessageReceived keep one message there.
     */
    private suspend fun getPersistedConversation(conversationId: String): Conversation? =
        conversationsById[conversationId]
            ?: conversationRepository.getConversation(conversationId)
            ?: appRepository.getUser()?.conversations?.firstOrNull { it.id == conversationId }

    private suspend fun getProactiveCampaignData(proactiveMessageId: Int?): String? {
        return proactiveMessageId?.let { proactiveMessageId ->
            proactiveMessageRepository.getProactiveMessage(proactiveMessageId)?.campaignId
        }
    }

    private suspend fun handleCreateConversationResult(
        action: Action.CreateConversation
    ): ActionResult {
        // Limits apply only when the user already has a conversation. multiConvoEnabled is checked
        // before canUserCreateMoreConversations, so with both off the error is
        // MultiConvoDisabledException.
        if (currentUser.conversations.isNotEmpty()) {
            val canUserCreateMoreConversations = appConfig.userSettings.canUserCreateMoreConversations
            if (!appConfig.app.multiConvoEnabled) {
                return ActionResult.CreateConversationResult(
                    Failure(MultiConvoDisabledException()),
                    currentUser
                )
            }
            if (!canUserCreateMoreConversations) {
                return ActionResult.CreateConversationResult(
                    Failure(CantCreateConversationException()),
                    currentUser
                )
            }
        }

        val proactiveCampaignData = getProactiveCampaignData(action.proactiveMessageId)

        val metadata = metadataProvider.getMetadata()

        // The requested type is always PERSONAL; stored campaign data only changes the start type
        // to PROACTIVE.
        val newConversation = createConversationFromNetwork(
            conversationType = ConversationType.PERSONAL,
            signedCampaignData = proactiveCampaignData,
            metadata = metadata
        )
        // Arguments are evaluated left to right, so currentUser here already holds the new
        // conversation added by updateConversationInMemory.
        return ActionResult.CreateConversationResult(
            Success(updateConversationInMemory(newConversation)),
            currentUser
        )
    }

    private suspend fun handleThrowable(throwable: Throwable): ActionResult {
        // Revocation is checked before auth, so an error that is both clears storage and returns
        // Revoked. An auth error goes to reauthentication, and anything else, network errors
        // included, returns None.
        return when {
            throwable.isRevoked() -> revokeUser(throwable)
            throwable.isAuthError() -> reAuthenticateUser()
            // do nothing by default
            else -> ActionResult.None
        }
    }

    private suspend fun processPreparePushToken(
        action: Action.PrepareUser
    ): ActionResult {
        // Hands the token to authService and echoes it back; no request is sent from here.
        authService.prepareUserPushToken(action.token)

        return ActionResult.PushToken(action.token)
    }

    private suspend fun processActivityAction(action: Action.ReceiveActivity): ActionResult {
        // Only CONVERSATION_READ changes stored state; every other activity type is treated as
        // typing and only reads the cache.
        return if (action.event.type == ActivityType.CONVERSATION_READ) {
            processConversationReadActivity(action.event)
        } else {
            processTypingActivity(action.event)
        }
    }

    private suspend fun processAddConversationFields(action: Action.AddConversationFields):
        ActionResult {
        // Empty field maps are not forwarded to the provider; Empty is returned either way.
        if (action.fields.isNotEmpty()) {
            metadataProvider.addConversationFields(action.fields)
        }

        return ActionResult.Empty
    }

    private suspend fun processClearConversationFields():
        ActionResult {
        metadataProvider.clearConversationFields()

        return ActionResult.Empty
    }

    private suspend fun processAddConversationTags(action: Action.AddConversationTags):
        ActionResult {
        // An empty tag collection is not forwarded to the provider; Empty is returned either way.
        if (action.tags.isNotEmpty()) {
            metadataProvider.addTags(action.tags)
        }

        return ActionResult.Empty
    }

    private suspend fun processAddProactiveMessage(action: Action.StoreMessage): ActionResult {
        // Stores the message for later lookup by GetProactiveMessage and by campaign data on
        // conversation creation and referral.
        proactiveMessageRepository.addProactiveMessage(action.message)

        return ActionResult.Empty
    }

    companion object {
        // The number of minutes for the timeout when processing a message.
        private const val SEND_MESSAGE_TIMEOUT_MINS = 1L
        private const val POST_REQUEST_FAILED_MESSAGE = "POST request for Sending Message failed to decode malformed JSON response."
        const val SEND_MESSAGE_FAILED_MESSAGE = "Failed to send message."
        private const val LOG_FAILED_TO_DECODE_UPDATE_PUSH =
            "PUT request for Updating Push Token failed to decode malformed JSON response."
        private const val LOG_FAILED_TO_UPDATE_PUSH = "Failed to update push token."
    }
}
