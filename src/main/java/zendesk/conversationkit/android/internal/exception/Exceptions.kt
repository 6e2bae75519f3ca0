package zendesk.conversationkit.android.internal.exception

/** The user may not create another conversation. */
internal class CantCreateConversationException : Exception("The user cannot create more conversations.")

/** The app does not allow more than one conversation per user. */
internal class MultiConvoDisabledException : Exception("Multiple conversations are disabled for this app.")
