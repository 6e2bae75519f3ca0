package io.telrovio.sdk.internal.producer

import io.telrovio.sdk.base.TelrovioBase.SessionTracker
import io.telrovio.sdk.internal.dispatch.MessageDispatcher

/**
 * Reports target elements under producer id 15; all behaviour is inherited.
 */
internal class FocusChangeProducer(
    private val dispatcher: MessageDispatcher,
    telrovioInternalCallback: SessionTracker
) : TargetElementProducer(producerId = 15, dispatcher, telrovioInternalCallback) {
}
