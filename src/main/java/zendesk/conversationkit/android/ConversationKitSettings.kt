package zendesk.conversationkit.android

/**
 * The settings the conversation kit runs with: the integration and app it belongs to and the
 * base URL of the messaging service it talks to.
 */
public data class ConversationKitSettings(
    val integrationId: String,
    val appId: String,
    val baseUrl: String,
) {
    /** Returns once the settings are ready to use; these are given whole, so at once. */
    internal suspend fun awaitSettings(): ConversationKitSettings = this
}
