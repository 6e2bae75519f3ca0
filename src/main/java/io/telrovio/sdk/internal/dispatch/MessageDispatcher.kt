/*
 * Defines a Handler-backed dispatcher whose send methods build Messages from a what code, an
 * optional object and an optional Bundle. The helper runs the message synchronously when the
 * caller's thread owns the handler's Looper; otherwise it queues the message.
 */
package io.telrovio.sdk.internal.dispatch

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import io.telrovio.sdk.json.JsonPayload

/**
 * @exclude
 */

interface MessageDispatcher : Handler.Callback {

    val handler: Handler

    fun sendMessage(what: Int): Boolean

    fun sendMessageWithPayload(
        what: Int,
        payload: JsonPayload,
        bundle: Bundle
    ): Boolean

    fun sendMessageWithObject(what: Int, obj: Any): Boolean

    fun sendMessageAtTime(time: Long, obj: Any?): Boolean


    object MessageDispatcherHelper {

        fun postMessage(dispatcher: MessageDispatcher, what: Int, data: Any?): Boolean {
            return dispatchMessage(dispatcher, what, data, null)
        }

        fun dispatchMessage(
            dispatcher: MessageDispatcher,
            what: Int,
            data: Any?,
            bundle: Bundle?
        ): Boolean {
            val message = Message.obtain()
            message.what = what
            bundle?.let {
                message.data = bundle
            }
            data?.let {
                message.obj = data
            }
            // Runs the message at once when already on the handler's thread
            return if (Looper.myLooper() == dispatcher.handler.looper) {
                // Because this call is synchronous, the result is true whether or not the callback
                // handled the code.
                dispatcher.handler.dispatchMessage(message)
                true
            } else {
                // Returns false when the looper is exiting, in which case the message is not
                // delivered.
                dispatcher.handler.sendMessage(message)
            }
        }
    }
}
