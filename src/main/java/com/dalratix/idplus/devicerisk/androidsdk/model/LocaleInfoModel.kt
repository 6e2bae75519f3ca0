/*
 * Holds locale and time-zone details as nullable strings, plus one list of identifiers, so that
 * Gson can write them as JSON and Java serialization can store them.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property defaults to null, so an empty instance can be filled one field at a time. Seven
 * JSON keys carry the "locale_" prefix, while language, timezone and timezoneOffset do not.
 */
data class LocaleInfoModel(
    @SerializedName("locale_availableIdentifiers")
    var availableIdentifiers: List<String>? = null,
    @SerializedName("language")
    var languageCode: String? = null,
    @SerializedName("locale_regionCode")
    var regionCode: String? = null,
    @SerializedName("locale_scriptCode")
    var scriptCode: String? = null,
    @SerializedName("locale_calendar")
    var calendar: String? = null,
    @SerializedName("locale_variantCode")
    var variantCode: String? = null,
    @SerializedName("timezone")
    var timeZone: String? = null,
    @SerializedName("timezoneOffset")
    var timeZoneOffSet: String? = null,
    @SerializedName("locale_keyboards")
    var keyboards: String? = null,
    @SerializedName("locale_userPreferredLanguages")
    var userPreferredLanguages: String? = null
) : Serializable
