/*
 * Hook called with each session as it starts, letting a producer send that session events.
 */
package io.telrovio.sdk.internal.producer

import io.telrovio.sdk.internal.session.Session

/**
 * An always-on producer that sends its first events to each session as it starts.
 */
internal interface ConsumerListener {
    fun onConsumerStart(consumer: Session)
}
