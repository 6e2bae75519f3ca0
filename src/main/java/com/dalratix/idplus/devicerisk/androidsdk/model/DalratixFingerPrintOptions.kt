/*
 * Carries per-call fingerprint options, serialized by Gson under the annotated keys.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import com.google.gson.annotations.SerializedName
import com.dalratix.idplus.devicerisk.androidsdk.uilts.DalratixFingerPrintContext
import java.io.Serializable

/**
 * With no arguments, location data is kept, the context is Other("Unknown") and no advertising ID
 * is set.
 */
data class DalratixFingerPrintOptions(
    @SerializedName("omitLocationData")
    var omitLocationData: Boolean = false,
    @SerializedName("context")
    val contextValue: DalratixFingerPrintContext = DalratixFingerPrintContext.Other("Unknown"),
    @SerializedName("mAdvertisingID")
    var mAdvertisingID: String? = null
) : Serializable
