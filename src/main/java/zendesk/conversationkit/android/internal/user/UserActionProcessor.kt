package zendesk.conversationkit.android.internal.user

import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.ActionResult
import zendesk.logger.Logger

/** Dispatches [action] to the matching handler; unknown actions are logged and reported as unhandled. */
internal suspend fun UserActionProcessor.process(action: Action) = when (action) {
    is Action.CreateUser -> createUser()
    is Action.RefreshConversation -> refreshConversation(action)
    is Action.SendPostback -> sendPostback(action)
    is Action.RefreshUser -> refreshUser()
    is Action.GetConversation -> getConversation(action.conversationId)
    is Action.RemoveConversation -> removeConversation(action.conversationId)
    is Action.CreateConversation -> createConversation(action)
    is Action.GetConversations -> getConversations(action)
    is Action.UpdateConversation -> updateConversation(action)
    is Action.LogoutUser -> logoutUser()
    is Action.UpdatePushToken -> updatePushToken(action)
    is Action.LoadConversationPage -> loadConversationPage(action.page)
    is Action.GetProactiveMessage -> getProactiveMessage(action)
    is Action.Reconnect -> reconnect()
    is Action.ClearConversation -> clearConversation(action)
    is Action.SendMessage -> sendMessage(action)
    is Action.LoadMoreMessages -> loadMoreMessages(action)
    is Action.LoginUser -> loginUser(action)
    is Action.LoadMessages -> loadMessages(action)
    is Action.PrepareUser -> prepareUser(action)
    is Action.ChangeConnectionStatus -> changeConnectionStatus(action)
    is Action.ReceiveMessage -> receiveMessage(action)
    is Action.PrepareMessage -> prepareMessage(action)
    is Action.StoreMessage -> storeMessage(action)
    is Action.ReceiveActivity -> receiveActivity(action)
    is Action.SendActivity -> sendActivity(action)
    is Action.AddConversationTags -> addConversationTags(action)
    is Action.RemoveConversationTags -> removeConversationTags(action)
    is Action.AddConversationFields -> addConversationFields(action)
    is Action.UploadFile -> uploadFile(action)
    is Action.SetLocale -> setLocale(action)
    is Action.Forward -> ActionResult.Forwarded(action.payload)
    is Action.Stop -> {
        // Done is returned only after lifecycle.stop() returns; if stop throws, the exception
        // propagates and no result is produced.
        lifecycle.stop()
        ActionResult.Done
    }
    is Action.ClearConversationFields -> clearConversationFields()
    is Action.ClearConversationTags -> clearConversationTags()
    is Action.Start -> {
        // Start mirrors Stop: lifecycle.start() runs before Done is reported, and any exception it
        // throws escapes instead of becoming a result. Neither branch returns user or conversation
        // data, only the completion signal.
        lifecycle.start()
        ActionResult.Done
    }
    else -> Logger.warn("UserActionProcessor", "$action cannot be processed.").let { ActionResult.Unhandled }
}
