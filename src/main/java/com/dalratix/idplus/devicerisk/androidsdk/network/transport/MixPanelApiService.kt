/*
 * Retrofit interface whose sendEvent issues GET track/ relative to the client's base URL, sending
 * the event string URL-encoded as the data query parameter.
 */
package com.dalratix.idplus.devicerisk.androidsdk.network.transport

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface MixPanelApiService {
    @GET("track/")
    suspend fun sendEvent (
        @Query("data") data: String,
    ): Response<ResponseBody>
}
