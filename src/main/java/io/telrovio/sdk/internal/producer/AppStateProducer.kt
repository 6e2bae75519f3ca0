/*
 * Reports the app's lifecycle status: each consumer start sends the current appState tagged with
 * that session's id, and sendAppState can also be called directly.
 */
package io.telrovio.sdk.internal.producer

import android.os.Bundle
import android.os.SystemClock
import io.telrovio.models.v2.AppLifeCycleEvent
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.session.Session

internal class AppStateProducer(
    private val dispatcher: MessageDispatcher,
) : BaseProducer(17), ConsumerListener {
    /**
     * Read only at send time, so changing it alone sends nothing.
     */
    var appState = AppLifeCycleEvent.AppLifeCycleStatus.FOREGROUND

    override fun onConsumerStart(consumer: Session) {
        sendAppState(consumer.sessionId)
    }

    fun sendAppState(consumerId: String?) {
        // Nothing is sent until the inherited started flag is set.
        if (!started) {
            return
        }
        val payload = Bundle()
        payload.putString("consumer_id", consumerId)
        dispatcher.sendMessageWithPayload(
            producerId,
            AppLifeCycleEvent(
                determinedAt = SystemClock.elapsedRealtime(),
                appLifeCycleStatus = appState,
            ),
            payload,
        )
    }
}
