/*
 * Routes callback registration onto the thread of a given Looper. Callers send REGISTER_CALLBACK
 * with a BundleCallback object, and handleMessage hands it to the session manager on the handler's
 * thread. The send methods delegate to MessageDispatcherHelper, so a send made from that same
 * thread runs at once instead of being queued.
 */
package io.telrovio.sdk.internal.dispatch

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import io.telrovio.sdk.callback.BundleCallback
import io.telrovio.sdk.internal.session.CallbackSessionManager
import io.telrovio.sdk.internal.session.DefaultSessionManager
import io.telrovio.sdk.json.JsonPayload

/**
 * @exclude
 */
class CallbackDispatcher(looper: Looper, coreSessionManager: DefaultSessionManager) :
    MessageDispatcher {
    companion object {
        const val REGISTER_CALLBACK = 0x01
    }

    /**
     * The constructor argument is a DefaultSessionManager but is stored and used only as a
     * CallbackSessionManager.
     */
    private val coreSessionManager: CallbackSessionManager = coreSessionManager

    /**
     * The handler uses this object as its Handler.Callback, so every message it receives reaches
     * handleMessage below.
     */
    override val handler = Handler(looper, this)

    override fun sendMessage(what: Int): Boolean {
        return MessageDispatcher.MessageDispatcherHelper.postMessage(this, what, null)
    }


    override fun sendMessageWithPayload(
        what: Int,
        payload: JsonPayload,
        bundle: Bundle
    ): Boolean {
        return MessageDispatcher.MessageDispatcherHelper.dispatchMessage(this, what, payload, bundle)
    }


    override fun sendMessageWithObject(what: Int, obj: Any): Boolean {
        return MessageDispatcher.MessageDispatcherHelper.postMessage(this, what, obj)
    }


    /**
     * This goes straight to the handler, so time is on the uptimeMillis clock and the message is
     * queued even when sent from the handler's own thread.
     */
    override fun sendMessageAtTime(time: Long, obj: Any?): Boolean {
        val message = Message.obtain()
        message.what = 0x02
        obj?.let {
            message.obj = obj
        }
        return handler.sendMessageAtTime(message, time)
    }

    override fun handleMessage(msg: Message): Boolean {
        return when (msg.what) {
            REGISTER_CALLBACK -> {
                // Throws ClassCastException if the object is not a BundleCallback.
                val sessionCallback = msg.obj as BundleCallback
                coreSessionManager.registerCallback(sessionCallback)
                true
            }

            else -> {
                // Returning false lets the Handler fall back to its own handleMessage for codes
                // not handled here.
                false
            }
        }
    }
}
