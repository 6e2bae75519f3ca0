/*
 * Thin wrappers over Build fields, so callers read the hardware and manufacturer names through one
 * place.
 */
package io.telrovio.sdk.internal

import android.os.Build

/**
 * Build properties read for the session metadata; either may be null on unusual builds.
 */
internal object DeviceProperties {
    fun hardware(): String? = Build.HARDWARE

    fun manufacturer(): String? = Build.MANUFACTURER
}
