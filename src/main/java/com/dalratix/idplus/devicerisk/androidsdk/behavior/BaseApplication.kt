/*
 * Gives subclasses a way to check connectivity: retryIO collects connection results on a
 * background coroutine scope and passes each one to an overridable hook for success, network error
 * or unknown error, all of which do nothing unless overridden.
 */
package com.dalratix.idplus.devicerisk.androidsdk.behavior

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.fetchConnectionStatus
import com.dalratix.idplus.devicerisk.androidsdk.model.ResultWrapper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

open class BaseApplication {

    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the scope or its other
     * coroutines, and the IO dispatcher keeps the network check off the main thread.
     */
    val dalratixCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val exceptionHandler = CoroutineExceptionHandler { _, error ->
        handleException(error)
        Log.d(TAG, error.toString())
    }

    fun retryIO(activity: FragmentActivity) {
        dalratixCoroutineScope.launch {
            fetchConnectionStatus(activity).collect {
                // Runs once per emitted value, so a flow that emits several results calls the
                // hooks several times.
                when (it) {
                    is ResultWrapper.NetworkError -> {
                        Log.d(TAG, "Network not available")
                        handleNetworkError("Network not available")
                    }
                    is ResultWrapper.Success<*> -> proceedOnSuccess()
                    is ResultWrapper.UnKnownError -> {
                        Log.d(TAG, "UnKnown error")
                        handleNetworkError("UnKnown error")
                    }
                }
            }
        }
    }

    open fun handleException(error: Throwable) {
    }

    open fun handleNetworkError(error: String) {
    }

    open fun proceedOnSuccess() {
    }

    companion object {
        const val TAG = "DalratixBehaviorSdk"
    }
}
