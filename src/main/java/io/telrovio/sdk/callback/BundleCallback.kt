/*
 * Callback that adds a notification for each newly created bundle to the session events.
 */
package io.telrovio.sdk.callback

import io.telrovio.models.v2.Bundle2
import io.telrovio.sdk.model.Session

interface BundleCallback : SessionCallback {
    fun onBundleCreated(session: Session, bundle: Bundle2)
}
