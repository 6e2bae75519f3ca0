package io.telrovio.sdk.internal.producer

import io.telrovio.sdk.base.TelrovioBase.SessionTracker
import io.telrovio.sdk.internal.dispatch.MessageDispatcher

/**
 * Reports target elements under producer id 13; all behaviour is inherited.
 */
internal class InputChangeProducer(
    private val dispatcher: MessageDispatcher,
    telrovioInternalCallback: SessionTracker
) : TargetElementProducer(producerId = 13, dispatcher, telrovioInternalCallback) {
}
