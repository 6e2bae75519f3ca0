/*
 * Session manager that gives BaseSessionManager DefaultCallbackSession instances and carries the
 * bundle callback for them. createSession is the factory hook that hands each new session the
 * shared deviceInfo and the constructor's callback. registerCallback pushes a replacement to the
 * sessions already held, without storing it for later ones.
 */
package io.telrovio.sdk.internal.session

import android.content.Context
import io.telrovio.sdk.callback.BundleCallback
import io.telrovio.sdk.config.DefaultSdkConfig
import io.telrovio.sdk.config.SdkConfig
import io.telrovio.sdk.internal.consumer.ConsumerPool
import io.telrovio.sdk.internal.dispatch.MessageDispatcher

/**
 * Creates DefaultCallbackSession instances that share this manager's device metadata and the callback
 * given at construction.
 */
class DefaultSessionManager(
    context: Context,
    consumerPool: ConsumerPool,
    sessionTracker: SessionListener,
    private val callback: BundleCallback?
) : BaseSessionManager(context, consumerPool, sessionTracker), CallbackSessionManager {

    /**
     * Declares the concrete return type, so callers reach registerCallback without a cast.
     */
    override fun createSession(
        dispatcher: MessageDispatcher,
        duration: Long,
        sdkConfig: SdkConfig,
        sessionConfig: DefaultSdkConfig?,
        labels: List<String>?,
        journeyId: String
    ): DefaultCallbackSession {
        // deviceInfo is built once per manager, so every session from this manager carries the
        // same metadata.
        return DefaultCallbackSession(dispatcher, duration, sdkConfig, sessionConfig, labels, journeyId, deviceInfo, callback)
    }

    /**
     * Only sessions already added get the new callback. Sessions created later still receive the
     * constructor's callback.
     */
    override fun registerCallback(telrovioCallback: BundleCallback) {
        for (eachSession in getSessions()) {
            // Sessions that are not CallbackSession instances are skipped silently, so a pool that
            // mixes session types is accepted.
            when (eachSession) {
                is CallbackSession -> {
                    eachSession.registerCallback(telrovioCallback)
                }
                else -> {}
            }
        }
    }
}
