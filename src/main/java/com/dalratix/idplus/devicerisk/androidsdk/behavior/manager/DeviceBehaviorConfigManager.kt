/*
 * Delivers behavior flags to a caller, first from the copy stored in shared preferences and then
 * from the network. captureFlag registers the callback and hands over any stored flags.
 * captureDefaultFlag then fetches the default flags from the flag host and, when a key is set, the
 * customer flags, which are merged with the defaults. handleValidation saves each non-null result
 * but calls the callback only if no flags were held yet, so a caller gets either the stored flags
 * or the fresh ones, not both. On an exception, the default flags already received are validated
 * as a fallback.
 */
package com.dalratix.idplus.devicerisk.androidsdk.behavior.manager

import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.dalratix.idplus.devicerisk.androidsdk.behavior.BaseApplication
import com.dalratix.idplus.devicerisk.androidsdk.behavior.dataHandler.BehaviorFlagsDataHandler
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorFlags
import com.dalratix.idplus.devicerisk.androidsdk.sharedPrefs.DalratixSharedPrefs
import com.dalratix.idplus.devicerisk.androidsdk.webservice.ApiClient
import com.dalratix.idplus.devicerisk.androidsdk.webservice.IApi

import kotlinx.coroutines.launch

internal class DeviceBehaviorConfigManager(activity: FragmentActivity, flagHost: String, key: String?) :
    BaseApplication() {

    private var sdkKey = key
    private var behaviorFlagHostEndPoint = flagHost
    val dalratixSharedPref = DalratixSharedPrefs(activity)
    private var behaviorResponse: ((BehaviorFlags) -> Unit)? = null
    /**
     * Default flags from the host, kept so that handleException can fall back to them.
     */
    internal var behaviorFlagResponse: BehaviorFlags? = null

    /**
     * Loaded once at construction. Null means nothing was stored, which lets handleValidation
     * deliver the first fresh result.
     */
    private var behaviorFlags: BehaviorFlags? = dalratixSharedPref.getFlag()
    private val mDataHandler = BehaviorFlagsDataHandler()

    private suspend fun captureDefaultFlag(response: (BehaviorFlags) -> Unit) {
        val apiService = ApiClient().getRetrofitUploadData(
            behaviorFlagHostEndPoint
        )?.create(IApi::class.java)
        dalratixCoroutineScope.launch(exceptionHandler) {
            mDataHandler.getBehaviorFlags(apiService) {
                behaviorFlagResponse = it
            }
            // Customer flags are requested only when a key was given. Without a key, the default
            // flags alone are validated and stored.
            sdkKey?.let {
                mDataHandler.getCustomerBehaviorFlags(it, apiService) { flags ->
                    val unifiedResponse = flags!!.getUnifiedResponse(flags, behaviorFlagResponse)
                    handleValidation(unifiedResponse, response)
                }
            } ?: handleValidation(behaviorFlagResponse, response)
        }
    }

    internal fun handleValidation(
        behaviorFlags: BehaviorFlags?,
        response: (BehaviorFlags) -> Unit
    ) {
        Log.d("DalratixBehaviorSdk", behaviorFlags.toString())
        behaviorFlags?.let { bFlags ->
            if (this.behaviorFlags == null) {
                response(bFlags)
            }
            this.behaviorFlags = bFlags
            dalratixSharedPref.setFlag(bFlags)
        }
    }

    /**
     * Acts only when captureFlag set a callback and default flags were received; otherwise the
     * error ends the request without any delivery.
     */
    override fun handleException(error: Throwable) {
        behaviorResponse?.let { res ->
            behaviorFlagResponse?.let {
                handleValidation(it, res)
            }
        }
    }

    suspend fun captureFlag(response: (BehaviorFlags) -> Unit) {
        behaviorResponse = response
        behaviorFlags?.let { response(it) }
        captureDefaultFlag { response(it) }
    }
}
