package io.telrovio.sdk.internal.consumer

/**
 * @exclude
 *
 * All event consumers are collected and
 * managed in a group defined in [ConsumerPool]
 */

class ConsumerPool {
    private var listener: ConsumerPoolListener? = null
    /** Mapping from the sensor type to a list of consumers of the type
     */
    val pool = HashMap<Int, MutableList<EventConsumer>>()

    fun setListener(consumerPoolListener: ConsumerPoolListener) {
        this.listener = consumerPoolListener
    }


    /**
     * An unknown type is ignored. When the last consumer of a type goes, the listener is told
     * before the type's entry is dropped.
     */
    fun removeConsumer(type: Int, consumer: EventConsumer) {
        val list = pool[type] ?: return
        list.remove(consumer)

        if (list.isEmpty()) {
            listener?.onTypeRemoved(type)
            pool.remove(type)
        }
    }

    interface ConsumerPoolListener {
        fun onTypeRemoved(type: Int)
    }
}
