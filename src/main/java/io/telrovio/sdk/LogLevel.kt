package io.telrovio.sdk

import android.util.Log

enum class LogLevel(val level: Int) {

    /**
     * ALL and NONE act only as thresholds: Int.MIN_VALUE lets every message pass and Int.MAX_VALUE
     * lets none pass.
     */
    ALL(Int.MIN_VALUE),
    /** Priority constant for the println method */
    ERROR(Log.ERROR),
    /** Priority constant for the println method */
    WARN(Log.WARN),
    /** Priority constant for the println method */
    DEBUG(Log.DEBUG),
    NONE(Int.MAX_VALUE)
}
