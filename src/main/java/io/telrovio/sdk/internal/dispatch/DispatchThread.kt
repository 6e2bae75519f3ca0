/*
 * Named HandlerThread; callers take its looper after startThread, and HandlerThread.getLooper
 * waits for the looper to be ready.
 */
package io.telrovio.sdk.internal.dispatch

import android.os.HandlerThread

/**
 * The thread that runs the session dispatcher: sessions, events and bundles are handled on its
 * looper.
 */
internal class DispatchThread : HandlerThread("TelrovioDispatch") {
    fun startThread() = start()
}
