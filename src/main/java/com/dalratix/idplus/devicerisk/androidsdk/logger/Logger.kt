/*
 * Top-level helper that writes an error-level message to Logcat under the given tag.
 */
package com.dalratix.idplus.devicerisk.androidsdk.logger

import android.util.Log

fun logE(tag: String, msg: String) {
    Log.e(tag, msg)
}
