/*
 * Thin repository that forwards an event string to MixPanelApiService and returns the raw Retrofit
 * response, leaving status and body checks to the caller.
 */
package com.dalratix.idplus.devicerisk.androidsdk.network.repository

import com.dalratix.idplus.devicerisk.androidsdk.network.transport.MixPanelApiService
import okhttp3.ResponseBody
import retrofit2.Response

class MixPanelRepository(
    private val apiService: MixPanelApiService
) {
    suspend fun sendEvent(data: String): Response<ResponseBody> {
        return apiService.sendEvent(data)
    }
}
