/*
 * Declares the Retrofit endpoints for behavior flags, behavior session data and device-info
 * upload. The flag and behavior endpoints suspend inside coroutines. getBehaviorFlagsCall and
 * uploadDeviceInfo return a Call that the caller executes or enqueues.
 */
package com.dalratix.idplus.devicerisk.androidsdk.webservice

import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.Behavior
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorFlags
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorResponse
import com.dalratix.idplus.devicerisk.androidsdk.upload.UploadManager
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IApi {
    @GET("/flags.json")
    @Headers("Content-Type: application/json")
    suspend fun getBehaviorFlags(): BehaviorFlags

    /**
     * This is the same endpoint as getBehaviorFlags, exposed as a Call for code outside
     * coroutines.
     */
    @GET("/flags.json")
    @Headers("Content-Type: application/json")
    fun getBehaviorFlagsCall(): Call<BehaviorFlags>

    /**
     * The key is placed into the file name, so a key of abc requests /flags-abc.json. The leading
     * slash resolves against the host root and ignores any path in the base URL.
     */
    @GET("/flags-{key}.json")
    @Headers("Content-Type: application/json")
    suspend fun getCustomerBehaviorFlags(@Path("key") key: String): BehaviorFlags

    @Headers("Content-Type: application/json")
    @POST("/api/v1/session-data")
    suspend fun sendBehaviorData(
        @Header("Authorization") authKey: String?,
        @Body behavior: Behavior
    ): BehaviorResponse

    @Headers("Content-Type: application/json")
    @POST("api/ingestion")
    fun uploadDeviceInfo(
        @Query("pk") authKey: String?,
        @Body uploadModel: UploadManager.UploadModel?
    ): Call<ResponseBody>?
}
