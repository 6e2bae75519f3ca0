/*
 * Thin forwarder to Android's Log: log writes at info level, logError at error level, d at debug
 * level.
 */
package com.dalratix.docv.capturesdk.common.logger

import android.util.Log

internal object Logger {
    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun logError(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
