/*
 * Gathers locale and keyboard details into string form for a string-keyed result map. getKey maps
 * each LocaleInfoEnum entry to its output key. getKeyboards and getLanguagePref read live device
 * state from an Activity, while getLanguage and getPretty only format a LocaleInfoModel that the
 * caller has already filled. getPretty writes the model's fields into the caller's map under the
 * keys from getKey and returns that same map.
 */
package com.dalratix.idplus.devicerisk.androidsdk.uilts

import android.app.Activity
import android.content.Context
import android.os.LocaleList
import android.util.Log
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.model.LocaleInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.locale.LocaleViewModel
import java.util.Locale

/**
 * Only input-method subtypes whose mode equals exactly this string are listed as keyboards.
 */
private const val KEYBOARD = "keyboard"

/**
 * The when is exhaustive over the enum, so a new LocaleInfoEnum entry will not compile until it
 * gets a key here; the getKey in LocationUtils shares this name and is chosen by argument type.
 */
fun getKey(value: LocaleViewModel.LocaleInfoEnum): String {
    return when (value) {
        LocaleViewModel.LocaleInfoEnum.LanguageCode -> "language"
        LocaleViewModel.LocaleInfoEnum.RegionCode -> "locale_regionCode"
        LocaleViewModel.LocaleInfoEnum.ScriptCode -> "locale_scriptCode"
        LocaleViewModel.LocaleInfoEnum.Calendar -> "locale_calendar"
        LocaleViewModel.LocaleInfoEnum.VariantCode -> "locale_variantCode"
        LocaleViewModel.LocaleInfoEnum.TimeZone -> "timezone"
        LocaleViewModel.LocaleInfoEnum.TimeZoneOffset -> "timezoneOffset"
        LocaleViewModel.LocaleInfoEnum.Keyboards -> "locale_keyboards"
        LocaleViewModel.LocaleInfoEnum.AvailableIdentifiers -> "locale_availableIdentifiers"
        LocaleViewModel.LocaleInfoEnum.UserPreferredLanguages -> "locale_userPreferredLanguages"
    }
}

fun getKeyboards(activity: FragmentActivity?): String {
    val imm =
        activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    val inputMethodList = imm?.enabledInputMethodList
    var keyboardsList = ""
    if (inputMethodList != null) {
        for (inputMethodInfo in inputMethodList) {
            // Passing true also returns subtypes the system selects implicitly, not only those the
            // user enabled.
            val submethods = imm.getEnabledInputMethodSubtypeList(
                inputMethodInfo,
                true
            )
            for (inputMethodSubtype in submethods) {
                if (inputMethodSubtype.mode == KEYBOARD) {
                    val locale = inputMethodSubtype.locale
                    // The language part of the subtype tag ("en" of "en_US") names the language.
                    val kbLanguage = Locale(locale.substringBefore('_')).displayLanguage
                    // A comma is added only once the list already holds an entry, so the result
                    // never starts with a separator.
                    keyboardsList = if (keyboardsList.length > 0) "$keyboardsList," else ""
                    keyboardsList += "$kbLanguage@hw=$locale"
                }
            }
        }
    }
    return keyboardsList
}

/**
 * The region wins over the variant, and only the suffix is lowercased in those branches. For
 * language "en": region "US" gives "en-us"; no region and variant "POSIX" gives "en-posix";
 * neither gives "en".
 */
fun getLanguage(localeInfoModel: LocaleInfoModel): String {
    return if (localeInfoModel.regionCode != null) {
        "${localeInfoModel.languageCode}-${localeInfoModel.regionCode!!.lowercase(Locale.ROOT)}"
    } else {
        if (localeInfoModel.variantCode != null) {
            "${localeInfoModel.languageCode}-${
                localeInfoModel.variantCode!!.lowercase(
                    Locale.ROOT
                )
            }"
        } else {
            "${localeInfoModel.languageCode}".lowercase(Locale.ROOT)
        }
    }
}

/**
 * The locale list prints as "[en_US,de_DE]", so removing the brackets and lowercasing yields
 * "en_us,de_de".
 */
fun getLanguagePref(activity: Activity): String {
    val locale: LocaleList? = activity.resources?.configuration?.locales
    return "$locale".replace("[", "").replace("]", "").lowercase(Locale.ROOT)
}

/**
 * Mutates and returns the caller's map. Any exception is logged and swallowed, so the map keeps
 * whatever was written before the failure.
 */
fun getPretty(resultJson: MutableMap<String, String>, localeInfoModel: LocaleInfoModel): MutableMap<String, String> {
    Log.i("LocaleInfoProvider", "Calling - getPretty")
    try {
        // A null or empty list skips only this key.
        if (!localeInfoModel.availableIdentifiers.isNullOrEmpty()) resultJson.put(
            getKey(LocaleViewModel.LocaleInfoEnum.AvailableIdentifiers),
            "${localeInfoModel.availableIdentifiers}"
        )
        // The language code is written unconditionally, unlike the optional fields below.
        resultJson.put(
            getKey(LocaleViewModel.LocaleInfoEnum.LanguageCode),
            "${localeInfoModel.languageCode}"
        )
        // Each optional field is put only when it is non-null, so a missing field leaves any
        // existing entry for that key unchanged.
        localeInfoModel.regionCode?.let {
            resultJson.put(
                getKey(LocaleViewModel.LocaleInfoEnum.RegionCode), it
            )
        }
        localeInfoModel.scriptCode?.let {
            resultJson.put(
                getKey(LocaleViewModel.LocaleInfoEnum.ScriptCode), it
            )
        }
        localeInfoModel.calendar?.let {
            resultJson.put(
                getKey(LocaleViewModel.LocaleInfoEnum.Calendar),
                it
            )
        }
        localeInfoModel.variantCode?.let {
            resultJson.put(
                getKey(LocaleViewModel.LocaleInfoEnum.VariantCode), it
            )
        }
        localeInfoModel.timeZone?.let {
            resultJson.put(
                getKey(LocaleViewModel.LocaleInfoEnum.TimeZone), it
            )
        }
        localeInfoModel.timeZoneOffSet?.let {
            resultJson.put(
                getKey(LocaleViewModel.LocaleInfoEnum.TimeZoneOffset), it
            )
        }
        localeInfoModel.keyboards?.let {
            resultJson.put(
                getKey(LocaleViewModel.LocaleInfoEnum.Keyboards), it
            )
        }
        localeInfoModel.userPreferredLanguages?.let {
            resultJson.put(
                getKey(LocaleViewModel.LocaleInfoEnum.UserPreferredLanguages), it
            )
        }
    } catch (e: Exception) {
        Log.e("LocaleInfoProvider", "Ex in getPretty: ${e.localizedMessage}")
    }
    return resultJson
}
