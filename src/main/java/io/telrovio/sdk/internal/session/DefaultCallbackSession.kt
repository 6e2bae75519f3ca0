/*
 * A BaseSession that also implements CallbackSession. It passes all session state to BaseSession's
 * constructor and adds only a replaceable callback. The public getter exposes the current
 * callback, while the private setter leaves replacement to registerCallback alone.
 */
package io.telrovio.sdk.internal.session

import io.telrovio.sdk.callback.BundleCallback
import io.telrovio.sdk.config.DefaultSdkConfig
import io.telrovio.sdk.config.SdkConfig
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.model.SessionMetadata

/**
 * Session that passes each built bundle to sessionCallback. With no callback, bundles are built
 * and dropped.
 */
public class DefaultCallbackSession(
    dispatcher: MessageDispatcher,
    duration: Long,
    sdkConfig: SdkConfig,
    sessionConfig: DefaultSdkConfig?,
    labels: List<String>?,
    journeyId: String,
    sessionMetadata: SessionMetadata,
    sessionCallback: BundleCallback?
) : BaseSession(dispatcher, duration, sdkConfig, sessionConfig, labels, journeyId, sessionMetadata), CallbackSession {

    /**
     * Starts as the callback passed in, which may be null.
     */
    public var sessionCallback: BundleCallback? = sessionCallback
        private set

    /**
     * Replaces any earlier callback; only the newest one receives bundles.
     */
    override fun registerCallback(telrovioCallback: BundleCallback) {
        this.sessionCallback = telrovioCallback
    }

}
