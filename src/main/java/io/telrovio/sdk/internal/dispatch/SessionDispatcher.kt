package io.telrovio.sdk.internal.dispatch

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import io.telrovio.sdk.Logger
import io.telrovio.sdk.internal.session.Session
import io.telrovio.sdk.internal.session.SessionManager
import io.telrovio.sdk.json.JsonPayload

/**
 * @exclude
 *
 * To manage a dedicated thread for events and session monitoring
 * The Session Dispatcher performs 3 different operations on [Session] and events:
 * 1. Adding [Session](s)
 * 2. Recording an event on a [Session]
 * 3. Cleaning up a [Session] and associated data
 */

internal class SessionDispatcher(
    looper: Looper,
    private val delayMillis: Long,
    private val sessionManager: SessionManager
) :
    MessageDispatcher {

    /**
     * All codes share one what space, so sensor codes must avoid the control codes 1 to 5, 9 and
     * 10. ACCELEROMETER uses the free value 6.
     */
    companion object {
        const val ADD_SESSION = 0x01                  // Add a session and schedule event pulls
        const val COMMIT_SESSIONS = 0x02               // Check a session to commit
        const val COMMIT_ALL_SESSIONS = 0x03           // Check all sessions to commit
        const val PULL_EVENT_BATCH = 0x04             // Check events to commit
        const val DESTROY = 0x05                // Finalize and quit the looper
        const val FLUSH = 0x09                  // Flush events and cancel pending checks
        const val CLOSE = 0x0A                 // Close open sessions

        // Sensor message codes, see SensorTypeMapper
        const val ACCELEROMETER = 6
        const val TOUCH = 0x0B
        const val LINEAR_ACCELEROMETER = 0x0C
        const val INPUT_CHANGE = 0x0D
        const val KEY_PRESS = 0x0E
        const val FOCUS_CHANGE = 0x0F
        const val GYROSCOPE = 20
        const val MAGNETOMETER = 21
        const val ORIENTATION = 22
    }

    /**
     * handleMessage runs on this looper's thread, or inline when the sender is already on it.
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
        return MessageDispatcher.MessageDispatcherHelper.dispatchMessage(
            this,
            what,
            payload,
            bundle
        )
    }


    override fun sendMessageWithObject(what: Int, obj: Any): Boolean {
        return MessageDispatcher.MessageDispatcherHelper.postMessage(this, what, obj)
    }

    /**
     * Always queues COMMIT_SESSIONS at an uptime in milliseconds.
     */
    override fun sendMessageAtTime(time: Long, obj: Any?): Boolean {
        val message = Message.obtain()
        message.what = COMMIT_SESSIONS
        obj?.let {
            message.obj = obj
        }
        return handler.sendMessageAtTime(message, time)
    }


    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // Returns false when the object is not a Session. At most one PULL_EVENT_BATCH is kept
            // pending, so only the first session added starts the delayed pull loop.
            ADD_SESSION -> {
                val session = msg.obj as? Session
                session ?: return false
                try {
                    // A failed check is swallowed, so the session is added whether it is active or
                    // not.
                    check(!session.isActive)
                } catch (exception: IllegalStateException) {
                    // An active session is added all the same
                }
                sessionManager.add(session)
                if (!handler.hasMessages(PULL_EVENT_BATCH)) {
                    handler.sendMessageDelayed(
                        Message.obtain().apply { what = PULL_EVENT_BATCH },
                        delayMillis
                    )
                }
                return true
            }

            COMMIT_SESSIONS -> {
                val session = msg.obj as? Session
                session ?: return false
                // The pending pull is cancelled only when ending an active session leaves no
                // session in the manager.
                if (session.isActive && sessionManager.endSession(session) == 0) {
                    if (handler.hasMessages(PULL_EVENT_BATCH)) {
                        handler.removeMessages(PULL_EVENT_BATCH)
                    }
                }
                return true
            }

            COMMIT_ALL_SESSIONS -> {
                for (session in sessionManager.sessions) {
                    if (session.isActive && sessionManager.endSession(session) == 0) {
                        if (handler.hasMessages(PULL_EVENT_BATCH)) {
                            handler.removeMessages(PULL_EVENT_BATCH)
                        }
                    }
                }
                return true
            }

            PULL_EVENT_BATCH -> {
                // A nonzero publishBundles result schedules the next pull. Zero stops the loop until the
                // next ADD_SESSION or CLOSE.
                if (sessionManager.publishBundles(handler) != 0 && !handler.hasMessages(PULL_EVENT_BATCH)) {
                    handler.sendMessageDelayed(
                        Message.obtain().apply { what = PULL_EVENT_BATCH },
                        delayMillis
                    )
                }
                return true
            }

            DESTROY -> {
                // Publishes once more before destroying. quitSafely still handles messages that are
                // already due and drops later ones.
                sessionManager.publishBundles(handler)
                sessionManager.destroy()
                handler.looper.quitSafely()
                return true
            }

            INPUT_CHANGE, KEY_PRESS, TOUCH, LINEAR_ACCELEROMETER, FOCUS_CHANGE, ACCELEROMETER, GYROSCOPE, MAGNETOMETER, ORIENTATION,
            16, 17, 18, 19 -> {
                val data = msg.obj
                // peekData gives the bundle or null without creating one.
                sessionManager.onEvent(msg.what, data, msg.peekData())
                return true
            }

            FLUSH -> {
                // Publishes once now, then cancels pending pulls and commits. The loop restarts on
                // ADD_SESSION or CLOSE.
                sessionManager.publishBundles(handler)
                handler.removeMessages(PULL_EVENT_BATCH)
                handler.removeMessages(COMMIT_SESSIONS)
                return true
            }

            CLOSE -> {
                // Sessions are closed before publishBundles runs, and the pull loop is then rescheduled
                // just as in PULL_EVENT_BATCH.
                sessionManager.closeSessions()
                if (sessionManager.publishBundles(handler) != 0 && !handler.hasMessages(PULL_EVENT_BATCH)) {
                    handler.sendMessageDelayed(
                        Message.obtain().apply { what = PULL_EVENT_BATCH },
                        delayMillis
                    )
                }
                return true
            }

            else -> {
                // Unknown codes return false.
                Logger.debug("Dispatcher", "Found an unsupported message.")
                return false
            }
        }
    }
}
