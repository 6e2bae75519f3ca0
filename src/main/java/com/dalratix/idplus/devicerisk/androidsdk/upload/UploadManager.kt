/*
 * Sends collected device data to a server with Retrofit and reports the outcome to an IUpload
 * listener. initUploader stores the key and listener, then starts uploadDeviceData. That method
 * builds a service for the given URL, compresses the key to Base64 and enqueues the call
 * asynchronously. The response handler turns a body into a session-ID result and every other case
 * into an error message. The key persists across calls on the same instance, while the listener is
 * replaced on each init.
 */
package com.dalratix.idplus.devicerisk.androidsdk.upload

import com.dalratix.idplus.devicerisk.androidsdk.LZString
import com.dalratix.idplus.devicerisk.androidsdk.logSDK
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixFingerprintResult
import com.dalratix.idplus.devicerisk.androidsdk.webservice.ApiClient
import com.dalratix.idplus.devicerisk.androidsdk.webservice.IApi
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.Serializable

class UploadManager {

    private var clientApiKey: String? = null
    private var uploadListener: IUpload? = null

    fun initUploader(
        listener: IUpload,
        clientApiKey: String?,
        deviceUrl: String,
        model: UploadModel
    ) {

        // Keep the previous key when none is given
        clientApiKey?.let { this.clientApiKey = it }
        uploadListener = listener

        // sessionId is left at its default of null here, so model.sessionId keeps whatever the
        // caller set.
        uploadDeviceData(deviceUrl = deviceUrl, model = model)
    }

    private fun uploadDeviceData(sessionId: String? = null, model: UploadModel, deviceUrl: String) {
        val retrofit = ApiClient().getRetrofitUploadData(deviceUrl)
        // If Retrofit or the service is null, no call is enqueued and the listener hears nothing.
        val apiService = retrofit?.create(IApi::class.java)

        val compressedKey = LZString.compressToBase64(clientApiKey)

        sessionId?.let { model.sessionId = it }
        val uploadCall = apiService?.uploadDeviceInfo(compressedKey, model)
        // Taken now, so a later init can't redirect this upload's result.
        val uploadListener = uploadListener
        uploadCall?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                logSDK("SDKDalratix", "onFailure")
                uploadListener?.uploadError(t.message)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Retrofit gives a body only for successful HTTP codes, and its whole text is
                // taken as the device session ID.
                val data = response.body()
                data?.let {
                    val deviceSessionId = it.string()
                    uploadListener?.uploadFinished(DalratixFingerprintResult(deviceSessionID = deviceSessionId))
                } ?: kotlin.run {
                    // For error codes, a non-empty error body is passed on verbatim, while an
                    // empty or missing one becomes "Unknown error".
                    val errMsg = response.errorBody()?.string()
                    errMsg?.let {
                        if (it.isNotEmpty()) {
                            try {
                                uploadListener?.uploadError(it)
                            } catch (e: Exception) {
                                uploadListener?.uploadError("Unknown error")
                            }
                        } else
                            uploadListener?.uploadError("Unknown error")
                    } ?: kotlin.run {
                        uploadListener?.uploadError("Unknown error")
                    }
                }
            }

        })
    }


    data class UploadModel(
        var sdkVersion: String? = "",
        var customerAppVersion: String? = "",
        var attributes: MutableMap<String, String>? = mutableMapOf(),
        var sessionId: String? = null,
        var isConsenting: Boolean? = false,
    ) : Serializable

    companion object {
        private val TAG = UploadManager::class.java.simpleName
    }

}
