package zendesk.conversationkit.android.model

/**
 * The app's messaging configuration.
 */
public data class Config(val app: App, val userSettings: UserSettings = UserSettings()) {
    /** The app, and whether its users may hold more than one conversation. */
    public data class App(val id: String, val multiConvoEnabled: Boolean = false)

    /** What a user may do. */
    public data class UserSettings(val canUserCreateMoreConversations: Boolean = true)
}
