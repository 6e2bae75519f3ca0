package io.telrovio.sdk.internal.producer

import io.telrovio.sdk.base.TelrovioBase.SessionTracker
import io.telrovio.sdk.internal.dispatch.MessageDispatcher

/**
 * Reports target elements under producer id 14; all behaviour is inherited.
 */
internal class KeyPressProducer(
    private val dispatcher: MessageDispatcher,
    telrovioInternalCallback: SessionTracker
) : TargetElementProducer(producerId = 14, dispatcher, telrovioInternalCallback) {
}
