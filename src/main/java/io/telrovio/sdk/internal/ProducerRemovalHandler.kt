/*
 * Consumer-pool listener set by TelrovioCore: when a type is removed, a started producer for that
 * type is released and taken out of the active set.
 */
package io.telrovio.sdk.internal

import io.telrovio.sdk.internal.consumer.ConsumerPool

internal class ProducerRemovalHandler(
    val owner: TelrovioCore
) : ConsumerPool.ConsumerPoolListener {
    override fun onTypeRemoved(type: Int) {
        val producer = owner.producerPool.producers[type]
        if (null != producer && producer.started) {
            if (producer.started) {
                producer.started = false
                producer.release()
            }
        }

        // This runs even when the producer is missing or already stopped.
        owner.producerPool.activeProducers.remove(producer)
    }
}
