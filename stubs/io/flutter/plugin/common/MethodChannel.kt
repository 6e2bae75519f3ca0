// Stand-in for the Flutter embedding's method channel, method call and result (not served here). A reply
// travels as an envelope: a one-element list for success, [code, message, details] for an error, null for
// not implemented.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, val name: String) {
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /** As the engine does, a handler that throws is answered with the error code "error". */
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val result = object : Result {
                    override fun success(result: Any?) = reply.reply(listOf(result))

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        reply.reply(listOf(errorCode, errorMessage, errorDetails))

                    override fun notImplemented() = reply.reply(null)
                }
                try {
                    h.onMethodCall(message as MethodCall, result)
                } catch (e: Exception) {
                    // Flutter answers a throwing handler with the exception's own message, null if
                    // it has none, plus its stack trace in the envelope; this stub falls back to
                    // toString and sends no stack trace.
                    result.error("error", e.message ?: e.toString(), null)
                }
            }
        })
    }

    @JvmOverloads
    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        messenger.send(name, MethodCall(method, arguments), callback?.let { c ->
            BinaryMessenger.BinaryReply { reply ->
                val envelope = reply as List<*>?
                when (envelope?.size) {
                    null -> c.notImplemented()
                    1 -> c.success(envelope[0])
                    else -> c.error(envelope[0] as String, envelope[1] as String?, envelope[2])
                }
            }
        })
    }
}
