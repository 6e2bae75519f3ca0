/*
 * Models a user and the one way shown to authenticate them. The JWT lives only inside the
 * authentication type, and jwt reads it back, null when there is no authentication or another
 * kind.
 */
package zendesk.conversationkit.android.model

/**
 * A user of the messaging service, with a summary of their conversations (each with its last
 * message).
 */
public data class User(
    val id: String,
    val appId: String = "",
    val externalId: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val sessionToken: String? = null,
    val authenticationType: AuthenticationType? = null,
    val conversations: List<Conversation> = emptyList(),
) {
    /** The JWT the user logged in with, for a JWT user. */
    val jwt: String? get() = (authenticationType as? AuthenticationType.Jwt)?.jwt

    /**
     * emptyUser builds a new instance on each call; as a data class, any two of them compare
     * equal.
     */
    public companion object {
        /** The user before any is known. */
        public fun emptyUser(): User = User(id = "")
    }
}

/**
 * How a user proves who they are.
 */
public sealed class AuthenticationType {
    /** With a JWT signed for the user's external id. */
    public data class Jwt(val jwt: String) : AuthenticationType()
}
