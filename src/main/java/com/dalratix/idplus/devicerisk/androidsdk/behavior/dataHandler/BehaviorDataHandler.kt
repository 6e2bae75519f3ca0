package com.dalratix.idplus.devicerisk.androidsdk.behavior.dataHandler

import android.util.Log
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.Behavior
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorResponse
import com.dalratix.idplus.devicerisk.androidsdk.webservice.IApi

/**
 * Handles shipping recorded user-behavior data to the backend.
 *
 * One call uploads a single [Behavior] snapshot and reports the
 * [Result] back through the caller-supplied `response` callback. It must be
 * called from a coroutine context.
 *
 * @see [Behavior] The payload shape posted to the backend.
 * @see [BehaviorResponse] The success payload returned by the backend.
 */
internal class BehaviorDataHandler {
    /**
     * Uploads the given [behavior] snapshot to the backend for [deviceKey].
     *
     * Logs a trace line, posts the payload through [apiService], and invokes
     * [response] with the outcome.
     *
     * @param behavior The recorded interaction data to upload.
     * @param apiService The [IApi] client responsible for the network call.
     * @param deviceKey The device key sent along with the payload.
     * @param response Callback receiving the upload outcome.
     */
    suspend fun sendBehaviorMetrics(
        behavior: Behavior,
        apiService: IApi,
        deviceKey: String,
        response: (Result<BehaviorResponse>) -> Unit
    ) {
        Log.d("DalratixBehaviorSdk ", "Data Upload Initiated")
        // The answer is passed on as a success, with no check or retry; a failed upload (an error
        // status or no connection) throws to the caller's exception handler instead.
        val data = Result.success(apiService.sendBehaviorData(deviceKey, behavior))
        // The callback runs in the calling coroutine after the request returns, once per completed
        // call.
        response.invoke(data)
    }
}
