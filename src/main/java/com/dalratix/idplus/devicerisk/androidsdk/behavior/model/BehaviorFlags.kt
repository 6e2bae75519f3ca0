/*
 * Holds behaviour-collection settings as mutable data classes with defaults: two endpoints,
 * session and bundle intervals, a sample rate, and a nested Android monitoring block whose feature
 * switches start disabled. getUnifiedResponse layers one settings object onto another by changing
 * the second in place and returning it.
 */
package com.dalratix.idplus.devicerisk.androidsdk.behavior.model

import androidx.annotation.Keep

@Keep
public data class BehaviorFlags(
    var endpoint: String = "https://analytics.devicerisk.example",
    var deviceEndpoint: String = "https://devicerisk.example",
    var bbSessionDuration: Long = 300003L,
    var sampleRate : Float = 1f,
    var bbBundleGenerationInterval: Long = 1000L,
    var android:Android = Android()
){

    @Keep
    public data class Android(
        var monitoring: Monitoring = Monitoring()
    )


    /**
     * This Double sampleRate, defaulting to 0.3, is separate from the top-level Float sampleRate,
     * and getUnifiedResponse never touches it.
     */
    @Keep
    public data class Monitoring(
        var features:Features = Features(),
        var sampleRate:Double = 0.3
    )

    @Keep
    public data class Features(
        var collectionDuration:MetricsEnable = MetricsEnable(),
        var totalDuration: MetricsEnable = MetricsEnable()
    )

    @Keep
    public data class MetricsEnable(var enabled:Boolean = false)

    // Overwrites defaultFlag's values with custFlag's where those are non-blank / non-zero.
    fun getUnifiedResponse(custFlag: BehaviorFlags, defaultFlag: BehaviorFlags?): BehaviorFlags? {
        /**
         * When defaultFlag is null every assignment is skipped and null is returned; the android
         * block always keeps defaultFlag's contents.
         */
        val deviceEndpoint = custFlag.deviceEndpoint
        defaultFlag?.deviceEndpoint = if (!deviceEndpoint.isNullOrBlank()) custFlag.deviceEndpoint else defaultFlag?.deviceEndpoint.toString()
        val endpoint = custFlag.endpoint
        defaultFlag?.endpoint = if (!endpoint.isNullOrBlank()) custFlag.endpoint else defaultFlag?.endpoint.toString()
        /**
         * Zero means unset: a custFlag value of 0 keeps defaultFlag's 300003, while 600000 or any
         * negative value replaces it.
         */
        if (defaultFlag != null) defaultFlag.bbSessionDuration = if (custFlag.bbSessionDuration == 0L) defaultFlag.bbSessionDuration else custFlag.bbSessionDuration
        if (defaultFlag != null) defaultFlag.bbBundleGenerationInterval = if (custFlag.bbBundleGenerationInterval == 0L) defaultFlag.bbBundleGenerationInterval else custFlag.bbBundleGenerationInterval
        if (defaultFlag != null) defaultFlag.sampleRate = if (custFlag.sampleRate == 0f) defaultFlag.sampleRate else custFlag.sampleRate

        return defaultFlag
    }

}
