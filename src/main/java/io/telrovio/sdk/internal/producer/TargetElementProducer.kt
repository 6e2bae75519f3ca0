/*
 * Sends a targetElementCreated CustomEvent at most once per target element id between releases,
 * using the details the SessionListener supplies for that id and view. Events that fail validation
 * go to the listener's onError instead of the dispatcher.
 */
package io.telrovio.sdk.internal.producer

import android.os.SystemClock
import android.view.View
import io.telrovio.models.v2.CustomEvent
import io.telrovio.sdk.internal.common.validateEvent
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.session.SessionListener

internal abstract class TargetElementProducer(
    producerId: Int,
    val dispatcher: MessageDispatcher,
    telrovioInternalCallback: SessionListener
) : BaseProducer(producerId) {
    private val callback: SessionListener = telrovioInternalCallback

    // Ids of target elements that were already reported
    val reportedElements: MutableSet<String> = mutableSetOf()

    final override fun release() {
        reportedElements.clear()
    }

    fun reportTargetElement(targetElementId: String, view: View) {
        // A null result sends nothing and leaves the id unrecorded, so a later call can still
        // report it.
        val details = callback.onTargetElement(targetElementId, view) ?: return

        if (reportedElements.contains(targetElementId)) {
            return
        } else {
            // The id is recorded before validation, so an element whose event fails validation is
            // not retried until release clears the set.
            reportedElements.add(targetElementId)
        }
        val event = CustomEvent(
            determinedAt = SystemClock.elapsedRealtime(),
            eventName = "targetElementCreated",
            properties = details,
            eventKey = targetElementId,
        )
        try {
            event.validateEvent()
        } catch (e: IllegalArgumentException) {
            callback.onError(e)
            return
        }
        dispatcher.sendMessageWithObject(producerId, event)
    }
}
