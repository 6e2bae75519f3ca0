/*
 * Holds at most one User in memory: saveUser replaces it, clear drops it, and getUser returns null
 * before any save.
 */
package zendesk.conversationkit.android.internal.app

import zendesk.conversationkit.android.model.User

/**
 * Keeps the app's current user, in memory.
 */
internal class AppRepository {
    private var user: User? = null

    fun getUser(): User? = user

    fun saveUser(user: User) {
        this.user = user
    }

    fun clear() {
        user = null
    }
}
