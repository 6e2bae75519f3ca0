/*
 * Request bodies for the user login and logout calls, each describing the calling client.
 */
package zendesk.conversationkit.android.internal.rest.user.model

import zendesk.conversationkit.android.internal.rest.model.ClientDto

/**
 * Logs in the user with [externalId]; with [userId] and [sessionToken] the service merges the
 * anonymous user into them.
 */
internal data class LoginRequestBody(
    val externalId: String,
    val client: ClientDto,
    val userId: String? = null,
    val sessionToken: String? = null,
)

/**
 * Logout sends no user ids, only the client.
 */
internal data class LogoutRequestBody(val client: ClientDto)
