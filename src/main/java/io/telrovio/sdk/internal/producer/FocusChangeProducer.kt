/*
 * Binds TargetElementProducer's once-per-id targetElementCreated reporting to the FOCUS_CHANGE
 * producer id; all behavior is inherited.
 */
package io.telrovio.sdk.internal.producer

import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher
import io.telrovio.sdk.internal.session.SessionListener

internal class FocusChangeProducer(
    dispatcher: MessageDispatcher,
    telrovioInternalCallback: SessionListener
) : TargetElementProducer(producerId = SessionDispatcher.FOCUS_CHANGE, dispatcher, telrovioInternalCallback) {
}
