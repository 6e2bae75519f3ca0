package zendesk.conversationkit.android.internal

import java.io.IOException
import retrofit2.HttpException

/** The request never got an answer: no network, no host, or the connection broke. */
internal fun Throwable.isNetworkError(): Boolean = this is IOException

/** The service refused the user's credentials (401) or their access (403). */
internal fun Throwable.isAuthError(): Boolean = this is HttpException && (code() == 401 || code() == 403)

/** The user's access was taken away (403). */
internal fun Throwable.isRevoked(): Boolean = this is HttpException && code() == 403
