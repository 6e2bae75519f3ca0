/*
 * Exposes the messaging service's v2 REST endpoints as suspend functions over a RestService built
 * by Retrofit. Every path is rooted at v2/apps/{appId}, with appId taken from the constructor for
 * all calls except logout. Calls authorized by header take a ready Authorization string, which
 * toAuthorizationHeader derives from a User as a Bearer JWT or as Basic id and session token.
 * Postback, locale and conversation updates instead name the user in the path. Retrofit throws
 * HttpException for non-2xx replies, and the callers receive it as an exception. clear evicts
 * pooled connections when the call factory is an OkHttpClient.
 */
package zendesk.conversationkit.android.internal.rest

import okhttp3.Credentials
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import zendesk.conversationkit.android.internal.rest.model.ActivityDataRequestDto
import zendesk.conversationkit.android.internal.rest.model.AppUserDto
import zendesk.conversationkit.android.internal.rest.model.ConversationDto
import zendesk.conversationkit.android.internal.rest.model.ConversationsResponseDto
import zendesk.conversationkit.android.internal.rest.model.CreateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.MessagesResponseDto
import zendesk.conversationkit.android.internal.rest.model.ProactiveMessageReferralDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageRequestDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageResponseDto
import zendesk.conversationkit.android.internal.rest.model.SendPostbackRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdateAppUserLocaleDto
import zendesk.conversationkit.android.internal.rest.model.UpdateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdatePushTokenDto
import zendesk.conversationkit.android.internal.rest.model.UploadFileRequestDto
import zendesk.conversationkit.android.internal.rest.model.UploadFileResponseDto
import zendesk.conversationkit.android.internal.rest.user.model.LoginRequestBody
import zendesk.conversationkit.android.internal.rest.user.model.LogoutRequestBody
import zendesk.conversationkit.android.model.AuthenticationType
import zendesk.conversationkit.android.model.User

/**
 * The messaging service's REST API for the app [appId], over [retrofit]. The calls that take an
 * authorization send it as the Authorization header; the others name the user in the path.
 */
internal class RestClient(private val appId: String, private val retrofit: Retrofit) {
    /**
     * Retrofit builds the RestService implementation once, when this client is constructed.
     */
    private val service = retrofit.create(RestService::class.java)

    /**
     * The only call that builds its own header: a jwt "abc" is sent as "Bearer abc".
     */
    suspend fun loginUser(jwt: String, body: LoginRequestBody) = service.login(appId, "Bearer $jwt", body)

    /**
     * Uses its own appId argument instead of the constructor's, and sends no Authorization header.
     */
    suspend fun logoutUser(appId: String, userId: String, body: LogoutRequestBody) = service.logout(appId, userId, body)

    /**
     * Names no user; through the appusers/me path, only the Authorization header identifies them.
     */
    suspend fun getAppUser(authorization: String) = service.getAppUser(appId, authorization)

    suspend fun create(authorization: String, request: CreateConversationRequestDto) =
        service.createConversation(appId, authorization, request)

    /**
     * Fetches one conversation by id, authorized by the header.
     */
    suspend fun getConversation(authorization: String, conversationId: String) =
        service.getConversation(appId, authorization, conversationId)

    /**
     * Sends both the header and the user id in the path, with offset as a query parameter.
     */
    suspend fun getConversations(authorization: String, userId: String, offset: Int) =
        service.getConversations(appId, authorization, userId, offset)

    suspend fun getMessages(authorization: String, conversationId: String, beforeMessageTimestamp: Double) =
        service.getMessages(appId, authorization, conversationId, beforeMessageTimestamp)

    /**
     * Returns the ConversationDto that the service answers the referral with.
     */
    suspend fun sendReferral(authorization: String, conversationId: String, proactiveMessageReferral: ProactiveMessageReferralDto) =
        service.sendReferral(appId, authorization, conversationId, proactiveMessageReferral)

    suspend fun sendMessage(authorization: String, conversationId: String, request: SendMessageRequestDto) =
        service.sendMessage(appId, authorization, conversationId, request)

    suspend fun uploadFile(authorization: String, conversationId: String, request: UploadFileRequestDto) =
        service.uploadFile(appId, authorization, conversationId, request)

    suspend fun sendActivityData(authorization: String, conversationId: String, request: ActivityDataRequestDto) =
        service.sendActivity(appId, authorization, conversationId, request)

    /**
     * clientId goes into the path under appusers/me, and the body pairs the new push token with
     * the integration id; the call returns nothing.
     */
    suspend fun updatePushToken(authorization: String, clientId: String, request: UpdatePushTokenDto) =
        service.updateClient(appId, authorization, clientId, request)

    /**
     * This call and the two below name the user in the path and send no Authorization header.
     */
    suspend fun postPostback(appUserId: String, conversationId: String, sendPostbackRequest: SendPostbackRequestDto) =
        service.postPostback(appId, appUserId, conversationId, sendPostbackRequest)

    suspend fun putAppUser(appUserId: String, updateLocaleRequest: UpdateAppUserLocaleDto) =
        service.putAppUser(appId, appUserId, updateLocaleRequest)

    suspend fun putConversation(appUserId: String, conversationId: String, request: UpdateConversationRequestDto) =
        service.putConversation(appId, appUserId, conversationId, request)

    /** Drops the open connections, which carried the previous user's requests. */
    fun clear() {
        (retrofit.callFactory() as? OkHttpClient)?.connectionPool?.evictAll()
    }
}

/**
 * The Authorization header for the user's requests: the JWT for a JWT user, else the user's id
 * and session token.
 */
internal fun User.toAuthorizationHeader(): String = when (val auth = authenticationType) {
    is AuthenticationType.Jwt -> "Bearer ${auth.jwt}"
    // Without an authentication type, sends HTTP Basic credentials: id "u1" with session token
    // "t1" yields "Basic " followed by the Base64 of "u1:t1".
    null -> Credentials.basic(id, sessionToken ?: "")
}

/**
 * Paths start without a slash, so Retrofit resolves them against the base URL's path rather than
 * its host root.
 */
private interface RestService {
    /**
     * Returns the logged-in user as an AppUserDto; the header is the Bearer string that loginUser
     * built.
     */
    @POST("v2/apps/{appId}/login")
    suspend fun login(@Path("appId") appId: String, @Header("Authorization") authorization: String, @Body body: LoginRequestBody): AppUserDto

    /**
     * Has no return value, so only a failure, thrown as an exception, tells the caller anything.
     */
    @POST("v2/apps/{appId}/appusers/{userId}/logout")
    suspend fun logout(@Path("appId") appId: String, @Path("userId") userId: String, @Body body: LogoutRequestBody)

    @GET("v2/apps/{appId}/appusers/me")
    suspend fun getAppUser(@Path("appId") appId: String, @Header("Authorization") authorization: String): AppUserDto

    /**
     * POSTs the request body and returns the conversation that the service answers with.
     */
    @POST("v2/apps/{appId}/conversations")
    suspend fun createConversation(
        @Path("appId") appId: String,
        @Header("Authorization") authorization: String,
        @Body body: CreateConversationRequestDto,
    ): ConversationDto

    @GET("v2/apps/{appId}/conversations/{conversationId}")
    suspend fun getConversation(
        @Path("appId") appId: String,
        @Header("Authorization") authorization: String,
        @Path("conversationId") conversationId: String,
    ): ConversationDto

    @GET("v2/apps/{appId}/appusers/{userId}/conversations")
    suspend fun getConversations(
        @Path("appId") appId: String,
        @Header("Authorization") authorization: String,
        @Path("userId") userId: String,
        @Query("offset") offset: Int,
    ): ConversationsResponseDto

    /**
     * Retrofit writes the Double with toString, so a timestamp of 1700000000.5 is sent as
     * before=1.7000000005E9.
     */
    @GET("v2/apps/{appId}/conversations/{conversationId}/messages")
    suspend fun getMessages(
        @Path("appId") appId: String,
        @Header("Authorization") authorization: String,
        @Path("conversationId") conversationId: String,
        @Query("before") before: Double,
    ): MessagesResponseDto

    @POST("v2/apps/{appId}/conversations/{conversationId}/referral")
    suspend fun sendReferral(
        @Path("appId") appId: String,
        @Header("Authorization") authorization: String,
        @Path("conversationId") conversationId: String,
        @Body body: ProactiveMessageReferralDto,
    ): ConversationDto

    /**
     * Answers with a list of messages, read from the JSON key messages by SendMessageResponseDto.
     */
    @POST("v2/apps/{appId}/conversations/{conversationId}/messages")
    suspend fun sendMessage(
        @Path("appId") appId: String,
        @Header("Authorization") authorization: String,
        @Path("conversationId") conversationId: String,
        @Body body: SendMessageRequestDto,
    ): SendMessageResponseDto

    /**
     * Answers with a single message under the JSON key message.
     */
    @POST("v2/apps/{appId}/conversations/{conversationId}/files")
    suspend fun uploadFile(
        @Path("appId") appId: String,
        @Header("Authorization") authorization: String,
        @Path("conversationId") conversationId: String,
        @Body body: UploadFileRequestDto,
    ): UploadFileResponseDto

    /**
     * Like updateClient and postPostback, returns no body to the caller.
     */
    @POST("v2/apps/{appId}/conversations/{conversationId}/activity")
    suspend fun sendActivity(
        @Path("appId") appId: String,
        @Header("Authorization") authorization: String,
        @Path("conversationId") conversationId: String,
        @Body body: ActivityDataRequestDto,
    )

    @PUT("v2/apps/{appId}/appusers/me/clients/{clientId}")
    suspend fun updateClient(
        @Path("appId") appId: String,
        @Header("Authorization") authorization: String,
        @Path("clientId") clientId: String,
        @Body body: UpdatePushTokenDto,
    )

    @POST("v2/apps/{appId}/appusers/{userId}/conversations/{conversationId}/postback")
    suspend fun postPostback(
        @Path("appId") appId: String,
        @Path("userId") userId: String,
        @Path("conversationId") conversationId: String,
        @Body body: SendPostbackRequestDto,
    )

    /**
     * Sends only the locale and returns nothing.
     */
    @PUT("v2/apps/{appId}/appusers/{userId}")
    suspend fun putAppUser(@Path("appId") appId: String, @Path("userId") userId: String, @Body body: UpdateAppUserLocaleDto)

    /**
     * Returns the updated conversation as a ConversationDto.
     */
    @PUT("v2/apps/{appId}/appusers/{userId}/conversations/{conversationId}")
    suspend fun putConversation(
        @Path("appId") appId: String,
        @Path("userId") userId: String,
        @Path("conversationId") conversationId: String,
        @Body body: UpdateConversationRequestDto,
    ): ConversationDto
}
