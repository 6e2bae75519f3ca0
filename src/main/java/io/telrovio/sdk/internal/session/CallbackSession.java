/*
 * Adds registration of a bundle callback to an internal session.
 */
package io.telrovio.sdk.internal.session;

import io.telrovio.sdk.callback.BundleCallback;

public interface CallbackSession extends Session {
    public void registerCallback(BundleCallback callback);
}
