/*
 * Bundles SDK setup for Gson: the key, React and behavioral-biometrics flags, the endpoint hosts
 * and the host FragmentActivity, with enableBehavioralBiometrics stored under the key isBehavior.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import androidx.fragment.app.FragmentActivity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only activity lacks a default, so callers must pass it; later writes to flagEndpointHost leave
 * getFlagHost unchanged.
 */
data class DalratixSigmaDeviceConfig(
    @SerializedName("SDKKey")
    val SDKKey: String = "",
    @SerializedName("isReact")
    var isReact: Boolean = false,
    @SerializedName("isBehavior")
    var enableBehavioralBiometrics: Boolean = false,
    @SerializedName("fingerprintEndpointHost")
    var fingerprintEndpointHost: String = "",
    @SerializedName("flagEndpointHost")
    var flagEndpointHost: String = "",
    @SerializedName("activity")
    var activity: FragmentActivity,
) : Serializable {

    // Resolved once at construction; falls back to the default flag host when none is given
    val getFlagHost: String = flagEndpointHost.ifBlank { "https://flags.example/" }
}
