/*
 * Binds TargetElementProducer's once-per-id targetElementCreated reporting to the KEY_PRESS
 * producer id; everything else is inherited unchanged.
 */
package io.telrovio.sdk.internal.producer

import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher
import io.telrovio.sdk.internal.session.SessionListener

internal class KeyPressProducer(
    dispatcher: MessageDispatcher,
    telrovioInternalCallback: SessionListener
) : TargetElementProducer(producerId = SessionDispatcher.KEY_PRESS, dispatcher, telrovioInternalCallback) {
}
