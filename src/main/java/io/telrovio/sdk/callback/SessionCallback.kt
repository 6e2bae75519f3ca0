/*
 * Host callback for session start, session stop and errors; onTargetElement can supply per-view
 * attributes and returns null by default.
 */
package io.telrovio.sdk.callback

import android.view.View
import io.telrovio.sdk.model.Session

interface SessionCallback {
    fun onSessionStarted(session: Session)
    fun onSessionStopped(session: Session)
    fun onTargetElement(targetElementId: String, view: View): Map<String, String>? = null
    fun onError(exception: Exception)
}
