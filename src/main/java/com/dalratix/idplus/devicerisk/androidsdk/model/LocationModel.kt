/*
 * Carries one location reading so that Gson can write it as JSON, under keys that all begin with
 * "location_". All thirteen properties are nullable strings, so numeric readings must be turned
 * into text before they are stored.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * As a plain class rather than a data class, it compares by identity and has no generated copy or
 * toString. Each property defaults to null, and Gson's default settings leave null properties out
 * of the output.
 */
class LocationModel(
    @SerializedName("location_latitude")  var latitude: String? = null,
    @SerializedName("location_longitude") var longitude: String? = null,
    @SerializedName("location_altitude") var altitude: String? = null,
    @SerializedName("location_bearing") var bearing: String? = null,
    @SerializedName("location_bearingAccuracy") var bearingAccuracyDegrees: String? = null,
    @SerializedName("location_floor") var floor: String? = null,
    @SerializedName("location_timestamp") var timestamp: String? = null,
    @SerializedName("location_speed") var speed: String? = null,
    @SerializedName("location_course") var course: String? = null,
    @SerializedName("location_speedAccuracy") var speedAccuracy: String? = null,
    @SerializedName("location_courseAccuracy") var courseAccuracy: String? = null,
    @SerializedName("location_horizontalAccuracy") var horizontalAccuracy: String? = null,
    @SerializedName("location_verticalAccuracy") var verticalAccuracy: String? = null
) : Serializable
