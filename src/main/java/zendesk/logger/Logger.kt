/*
 * A thin wrapper over android.util.Log that maps each level to its Log call: log writes at verbose
 * level, and both e and error write at error level with an optional throwable.
 */
package zendesk.logger

import android.util.Log

/**
 * The messaging SDK's log, written to Android's log under the caller's tag.
 */
public object Logger {

    public fun log(tag: String, message: String) {
        Log.v(tag, message)
    }

    public fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    public fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    public fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    public fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }

    public fun error(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
