/*
 * Keeps per-device values in memory. The client id is fixed at construction and is a random UUID
 * string unless one is given. The push token and visit type start null and are overwritten by each
 * set.
 */
package zendesk.conversationkit.android.internal

import java.util.UUID

/**
 * What this device keeps about itself for the user's requests: its client id, the push token and
 * the visit type, in memory.
 */
internal class AuthService(private val clientId: String = UUID.randomUUID().toString()) {
    private var pushToken: String? = null
    private var visitType: String? = null

    fun getClientId(): String = clientId

    fun getPushToken(): String? = pushToken

    fun prepareUserPushToken(token: String) {
        pushToken = token
    }

    fun markVisitTypeReceived(visitType: String) {
        this.visitType = visitType
    }

    fun getVisitType(): String? = visitType
}
