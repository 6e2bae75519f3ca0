/*
 * Sampling rates of 200 or below always pass; higher rates need HIGH_SAMPLING_RATE_SENSORS not to
 * be denied.
 */
package io.telrovio.sdk.internal

import android.content.Context
import android.content.pm.PackageManager

object SensorRatePolicy {
    @JvmStatic
    fun canUseSampling(context: Context, samplingRate: Int): Boolean {
        return if (samplingRate <= 200) true else context.checkCallingOrSelfPermission(android.Manifest.permission.HIGH_SAMPLING_RATE_SENSORS) != PackageManager.PERMISSION_DENIED
    }
}
