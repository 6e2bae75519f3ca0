/*
 * Sends captured behavior batches to the backend. setEndPoint builds the API service.
 * prepareToSendData records the key, batch and agent and, when a session token is present, calls
 * sendData. sendData reads the session id from the token in a coroutine, attaches it to the batch
 * and uploads it with the device key. If an error marks the key as invalid, handleException stops
 * behavior capture on the stored agent.
 */
package com.dalratix.idplus.devicerisk.androidsdk.behavior.manager

import android.util.Log

import com.dalratix.idplus.devicerisk.androidsdk.isInValidKey
import com.dalratix.idplus.devicerisk.androidsdk.logSDK
import com.dalratix.idplus.devicerisk.androidsdk.agent.DeviceBehaviorTelrovioAgent
import com.dalratix.idplus.devicerisk.androidsdk.behavior.BaseApplication
import com.dalratix.idplus.devicerisk.androidsdk.behavior.dataHandler.BehaviorDataHandler
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.Behavior
import com.dalratix.idplus.devicerisk.androidsdk.behavior.utils.JWTKUtils
import com.dalratix.idplus.devicerisk.androidsdk.webservice.ApiClient
import com.dalratix.idplus.devicerisk.androidsdk.webservice.IApi

import kotlinx.coroutines.launch

internal class DeviceBehaviorDataManager : BaseApplication() {

    private var deviceBehavior: Behavior? = null
    /**
     * Set only by setEndPoint, so that call has to come before any send.
     */
    private var apiService: IApi? = null

    var deviceKey = "YOUR_DEVICE_KEY"
    private val behaviorDataHandler = BehaviorDataHandler()
    private val apiClient = ApiClient()
    private var deviceBehaviorTelrovioAgent: DeviceBehaviorTelrovioAgent? = null

    private fun sendData(uuid: String) {
        // Taken now, so a batch arriving before the coroutine runs can't replace this one.
        val deviceBehavior = deviceBehavior
        dalratixCoroutineScope.launch(exceptionHandler) {
            deviceBehavior?.apply {
                val model = JWTKUtils().decoded(uuid)
                sessionId = model?.data?.session_id
            }
            // The device key is read when the coroutine runs, not when the batch was taken, so a
            // later prepareToSendData can change the key used here.
            behaviorDataHandler.sendBehaviorMetrics(deviceBehavior!!, apiService!!, this@DeviceBehaviorDataManager.deviceKey) {
                it.onSuccess {
                    Log.d("DalratixBehaviorSdk", "Success")
                }
            }
        }
    }

    override fun handleException(error: Throwable) {
        super.handleException(error)
        // Before the first prepareToSendData the agent is null and nothing is stopped.
        if (isInValidKey(error) == true) {
            deviceBehaviorTelrovioAgent?.stopBehavior()
        }
    }

    fun prepareToSendData(
        session: String?,
        behavior: Behavior,
        key: String,
        deviceBehaviorTelrovioAgent: DeviceBehaviorTelrovioAgent
    ) {
        this.deviceKey = key
        this.deviceBehavior = behavior
        // With a null or empty session nothing is sent, but the key, batch and agent are still
        // stored.
        if (!session.isNullOrEmpty()) {
            logSDK("DalratixBehaviorSdk", behavior.toString())
            sendData(session)
        }
        this.deviceBehaviorTelrovioAgent = deviceBehaviorTelrovioAgent
    }

    fun setEndPoint(endpoint: String) {
        // A blank endpoint, empty or only spaces, falls back to the default host.
        val baseUrl = endpoint.ifBlank { "https://device-host.example/" }
        val retrofitUploadData = apiClient.getRetrofitUploadData(baseUrl)
        apiService = retrofitUploadData?.create(IApi::class.java)
    }

}
