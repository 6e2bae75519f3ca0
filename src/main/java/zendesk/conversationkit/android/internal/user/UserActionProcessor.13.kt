package zendesk.conversationkit.android.internal.user

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import zendesk.conversationkit.android.SdkSettings
import zendesk.conversationkit.android.internal.ActionProcessor
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.conversationkit.android.internal.AuthService
import zendesk.conversationkit.android.internal.ClientDtoFactory
import zendesk.conversationkit.android.internal.SessionHolder
import zendesk.conversationkit.android.internal.UserAction
import zendesk.conversationkit.android.internal.metadata.MetadataProvider
import zendesk.conversationkit.android.internal.proactivemessaging.ProactiveMessageRepository
import zendesk.conversationkit.android.model.ActivityType
import zendesk.conversationkit.android.model.User

internal class UserActionProcessor(
    private val conversationRepository: ConversationRepository,
    private val userRepository: AuthService,
    private val proactiveMessageManager: ProactiveMessageRepository,
    private val metadataProvider: MetadataProvider,
    private val clientDtoMapper: ClientDtoFactory,
    private val settings: SdkSettings,
    user: User,
    private val jwtProvider: Jwt.JwtParser,
    private val conversationKitDispatchers: SessionHolder
) : ActionProcessor {

    /**
     * Public to read, but only this class can replace it.
     */
    var user: User = user
        private set

    private val mutex = Mutex()

    private var initialized = false

    private suspend fun processPreparePushToken(
        action: UserAction.PreparePushToken
    ): ActionResult {
        // The token is echoed back only after this returns. If it throws, no PushToken result is
        // produced.
        userRepository.prepareUserPushToken(action.token)

        return ActionResult.PushToken(action.token)
    }

    private suspend fun processActivityAction(action: UserAction.ActivityAction): ActionResult {
        // Only CONVERSATION_READ counts as a read; every other activity type goes to the typing
        // path, not just typing events.
        return if (action.event.type == ActivityType.CONVERSATION_READ) {
            processConversationReadActivity(action.event)
        } else {
            processTypingActivity(action.event)
        }
    }

    private suspend fun processAddConversationFields(action: UserAction.AddConversationFields):
        ActionResult {
        // An empty fields collection skips the provider call entirely, and the result is Empty
        // either way.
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

    private suspend fun processAddConversationTags(action: UserAction.AddConversationTags):
        ActionResult {
        // Same rule for tags: with no tags, the provider is never called.
        if (action.tags.isNotEmpty()) {
            metadataProvider.addTags(action.tags)
        }

        return ActionResult.Empty
    }

    private suspend fun processAddProactiveMessage(action: UserAction.AddProactiveMessage): ActionResult {
        proactiveMessageManager.addProactiveMessage(action.message)

        return ActionResult.Empty
    }

    /**
     * Switches to the session holder's dispatcher before handling, so callers on any thread reach
     * the handlers there. The routing by action type happens in UserActionProcessCoroutine.
     */
    override suspend fun process(action: UserAction): ActionResult = withContext(
        conversationKitDispatchers.dispatcher()
    ) {
        UserActionProcessCoroutine(action, this@UserActionProcessor).process()
    }

    companion object
}
