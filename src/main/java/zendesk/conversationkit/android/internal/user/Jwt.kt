/*
 * Reads the external identifier from a token by base64-decoding its middle segment and mapping
 * that JSON onto Unified, returning any error as a Failure instead of throwing.
 */
package zendesk.conversationkit.android.internal.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.ByteString.Companion.decodeBase64
import zendesk.conversationkit.android.ConversationKitResult

internal sealed class Jwt {
    abstract val externalId: String

    internal class JwtParser(private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()) {
        fun parse(jwt: String): ConversationKitResult<Jwt> = try {
            // The payload is the second dot-separated, base64-encoded segment of the token.
            val payload = jwt.split('.')[1]
            val decoded = payload.decodeBase64()?.string(Charsets.UTF_8) ?: ""
            val adapter = moshi.adapter(Jwt.Unified::class.java)
            // A JSON null payload throws at the non-null assertion and is also caught as a
            // Failure.
            ConversationKitResult.Success(adapter.fromJson(decoded)!!)
        } catch (e: Exception) {
            ConversationKitResult.Failure(e)
        }
    }

    /**
     * This is the only subtype the parser builds, and it fills externalId from the JSON key
     * external_id.
     */
    @JsonClass(generateAdapter = true)
    class Unified(
        @Json(name = "external_id")
        override val externalId: String
    ) : Jwt()

}
