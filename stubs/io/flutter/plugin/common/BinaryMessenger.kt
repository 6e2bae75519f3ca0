// Stand-in for the Flutter engine's binary messenger (the Flutter embedding is not served here). Messages pass
// in process as objects; the two ends are the platform's and Dart's (InProcessMessenger).
package io.flutter.plugin.common

/**
 * Messages are plain objects, not the ByteBuffer that Flutter's interface carries, so no codec
 * runs and values pass by reference.
 */
interface BinaryMessenger {
    fun interface BinaryReply {
        fun reply(reply: Any?)
    }

    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: BinaryReply)
    }

    fun send(channel: String, message: Any?, callback: BinaryReply?)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}

/**
 * One end of an in-process messenger pair: what one end sends reaches the handler the other end set for that
 * channel. A message for a channel with no platform handler is answered with null (not implemented); Dart's end
 * keeps messages for a channel until a handler is set there, as Dart's channel buffers do.
 */
class InProcessMessenger private constructor(private val buffers: Boolean) : BinaryMessenger {
    lateinit var other: InProcessMessenger
        private set
    private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val pending = HashMap<String, MutableList<Pair<Any?, BinaryMessenger.BinaryReply?>>>()

    override fun send(channel: String, message: Any?, callback: BinaryMessenger.BinaryReply?) {
        other.receive(channel, message, callback)
    }

    private fun receive(channel: String, message: Any?, callback: BinaryMessenger.BinaryReply?) {
        val handler = handlers[channel]
        when {
            // Delivered at once on the sender's thread, whereas Flutter hands messages across the
            // engine asynchronously.
            handler != null -> handler.onMessage(message) { callback?.reply(it) }
            buffers -> pending.getOrPut(channel) { mutableListOf() }.add(message to callback)
            else -> callback?.reply(null)
        }
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) {
            handlers.remove(channel)
            return
        }
        handlers[channel] = handler
        pending.remove(channel)?.forEach { (message, callback) -> receive(channel, message, callback) }
    }

    companion object {
        /** Returns the platform's end; its [other] is Dart's. */
        fun pair(): InProcessMessenger {
            val platform = InProcessMessenger(false)
            val dart = InProcessMessenger(true)
            platform.other = dart
            dart.other = platform
            return platform
        }
    }
}
