/*
 * Filters Android log output against one shared threshold, level: debug and warn print a message
 * only when their priority is at or above it, appending any throwable's stack trace.
 */
package io.telrovio.sdk

import android.util.Log

object Logger {

    var level: LogLevel = LogLevel.ERROR

    private fun log(level: LogLevel, tag: String, msg: String, throwable: Throwable?) {
        // With the default ERROR threshold, debug and warn print nothing; ALL lets both through
        // and NONE blocks both.
        if (level.level >= this.level.level) {
            Log.println(
                level.level,
                tag,
                msg + (if (throwable != null) "\n" + Log.getStackTraceString(throwable) else "")
            )
        }
    }

    fun debug(tag: String, msg: String) {
        log(LogLevel.DEBUG, tag, msg, null)
    }

    fun warn(tag: String, msg: String, throwable: Throwable? = null) {
        log(LogLevel.WARN, tag, msg, throwable)
    }
}
