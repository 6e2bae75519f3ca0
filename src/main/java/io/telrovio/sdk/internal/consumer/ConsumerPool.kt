package io.telrovio.sdk.internal.consumer

import io.telrovio.sdk.internal.ProducerRemovalHandler

/**
 * @exclude
 *
 * All event consumers are collected and
 * managed in a group defined in [ConsumerPool]
 */

class ConsumerPool {
    var listener: ConsumerPoolListener? = null
    /** Mapping from the sensor type to a list of consumers of the type
     */
    private val consumersByType = HashMap<Int, MutableList<EventConsumer>>()

    fun setListener(consumerPoolListener: ProducerRemovalHandler) {
        this.listener = consumerPoolListener
    }


    /**
     * An unknown type is ignored. When the last consumer of a type goes, the listener is told
     * before the type's entry is dropped.
     */
    fun removeConsumer(type: Int, consumer: EventConsumer) {
        val list = consumersByType[type] ?: return
        list.remove(consumer)

        if (list.isEmpty()) {
            listener?.onTypeRemoved(type)
            consumersByType.remove(type)
        }
    }

    interface ConsumerPoolListener {
        fun onTypeRemoved(type: Int)
    }
}
