/*
 * Adds registration of a bundle callback to a session manager.
 */
package io.telrovio.sdk.internal.session;

import io.telrovio.sdk.callback.BundleCallback;

public interface CallbackSessionManager extends SessionManager {
    public void registerCallback(BundleCallback callback);
}
