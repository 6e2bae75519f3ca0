package zendesk.conversationkit.android.internal.user

import kotlinx.coroutines.sync.Mutex
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.SdkSettings
import zendesk.conversationkit.android.internal.Action.ClearProactiveMessage
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.DefaultSessionHolder
import zendesk.conversationkit.android.internal.DeviceInfo
import zendesk.conversationkit.android.internal.SessionHolder
import zendesk.conversationkit.android.internal.AuthService
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.app.AppRepository
import zendesk.conversationkit.android.internal.faye.FayeClient
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.proactivemessaging.ProactiveMessageRepository
import zendesk.conversationkit.android.internal.rest.FileRestClient
import zendesk.conversationkit.android.internal.rest.RestClient
import zendesk.conversationkit.android.model.ActivityEvent
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationFeatures
import zendesk.conversationkit.android.model.Participant
import zendesk.conversationkit.android.model.User

/**
 * Handles user-scoped actions, each turned into an ActionResult. Holds the current user and a
 * cache of conversations keyed by id.
 */
internal class UserActionProcessor(
    private val conversationKitSettings: SdkSettings,
    private val config: ConversationFeatures,
    user: User,
    private val sunCoFayeClient: FayeClient,
    private val userRestClient: RestClient,
    private val userStorage: ConversationRepository,
    private val appStorage: AppRepository,
    private val conversationKitStorage: AuthService,
    private val proactiveMessagingStorage: ProactiveMessageRepository,
    private val metadataManager: MetadataProvider,
    private val restClientFiles: FileRestClient,
    private val clientDtoProvider: ClientDtoFactory,
    private val jwtDecoder: Jwt.JwtParser = Jwt.JwtParser(),
    private val connectivityObserver: DeviceInfo,
    private val conversationKitDispatchers: SessionHolder = DefaultSessionHolder()
) : ActionProcessor {
    private var isStarted = false
    private var currentUser: User = user
    private val conversationsById = hashMapOf<String, Conversation>()
    private val mutex = Mutex()
    private val messageMutex = Mutex()

    private suspend fun processClearProactiveMessage(action: ClearProactiveMessage): ActionResult {
        proactiveMessagingStorage.clear(action.id)
        return ActionResult.Empty
    }

    private suspend fun processClearTags(): ActionResult {
        metadataManager.clearTags()
        return ActionResult.Empty
    }

    private suspend fun processConversationAdded(
        conversationId: String
    ): ActionResult {
        // Any Throwable from the fetch or either save becomes a Failure result instead of
        // propagating.
        return try {
            val conversationUpdate = getConversation(conversationId)

            userStorage.save(conversationUpdate)

            // The updated user is only persisted; the in-memory user is left as it is.
            val user = currentUser.copy(
                conversations = currentUser.conversations.map {
                    conversationUpdate
                }
            )

            appStorage.save(user)

            ActionResult.ConversationAdded(ConversationKitResult.Success(conversationUpdate))
        } catch (t: Throwable) {
            ActionResult.ConversationAdded(ConversationKitResult.Failure(t))
        }
    }

    private suspend fun processConversationReadActivity(
        activityEvent: ActivityEvent
    ): ActionResult {
        // A null author type ends here with ActionResult.Empty; nothing is read, saved or cached.
        activityEvent.authorType?.let { authorType ->
            val conversationId = activityEvent.conversationId
            // If the conversation is not persisted, the result carries whatever conversationsById
            // already holds for the id, possibly null.
            return getPersistedConversation(conversationId)?.let { conversation ->
                val updatedConversation = when (authorType) {
                    AuthorType.USER -> {
                        val participants = conversation.participants.map {
                            if (it.id == activityEvent.authorId) {
                                // Only the participant who read is reset to zero unread and
                                // stamped with the event time; the others are kept as they are.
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
                    AuthorType.BUSINESS -> {
                        // A business read only moves the conversation's lastRead; participants are
                        // left unchanged.
                        conversation.copy(
                            lastRead = activityEvent.timestamp
                        )
                    }
                }

                // Only the entry with the same id is swapped; if the user has no such
                // conversation, the list stays as it was.
                currentUser = currentUser.copy(
                    conversations = currentUser.conversations.map {
                        if (it.id == conversationId) {
                            updatedConversation
                        } else {
                            it
                        }
                    }
                )

                // No catch here: a failing save propagates to the caller after currentUser has
                // already been replaced.
                appStorage.save(currentUser)
                userStorage.save(updatedConversation)

                conversationsById[conversationId] = updatedConversation

                // Reads back the entry just stored, so this is updatedConversation.
                ActionResult.ActivityEventReceived(activityEvent, conversationsById[conversationId])
            } ?: ActionResult.ActivityEventReceived(activityEvent, conversationsById[conversationId])
        } ?: return ActionResult.Empty
    }

    private suspend fun processConversationRemoved(
        conversationId: String
    ): ActionResult {
        return try {
            // Only the stored copy is deleted; currentUser and conversationsById keep the
            // conversation.
            userStorage.delete(conversationId)

            ActionResult.Removed(ConversationKitResult.Success(conversationId))
        } catch (t: Throwable) {
            ActionResult.Removed(ConversationKitResult.Failure(t))
        }
    }

    companion object
}
