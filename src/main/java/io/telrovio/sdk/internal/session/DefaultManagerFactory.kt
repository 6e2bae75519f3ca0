package io.telrovio.sdk.internal.session

import android.content.Context
import android.os.Looper
import io.telrovio.sdk.callback.BundleCallback
import io.telrovio.sdk.internal.consumer.ConsumerPool
import io.telrovio.sdk.internal.dispatch.CallbackDispatcher

/**
 * Each create() builds a fresh session manager and a dispatcher on the given looper, replacing the
 * previously stored dispatcher.
 */
public class DefaultManagerFactory(private val callback: BundleCallback?) : SessionManagerFactory {

    private var dispatcher: CallbackDispatcher? = null

    override fun create(
        context: Context,
        consumerPool: ConsumerPool,
        dispatchThreadLooper: Looper,
        sessionTracker: SessionListener
    ): DefaultSessionManager {
        val defaultSessionManager = DefaultSessionManager(context, consumerPool, sessionTracker, callback)
        dispatcher = CallbackDispatcher(dispatchThreadLooper, defaultSessionManager)
        return defaultSessionManager
    }

}
