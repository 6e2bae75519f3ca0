/*
 * Records the default locale's language, region, script, variant and calendar type, along with the
 * time zone and its offset. Keyboard and preferred-language data come from helpers. All of it goes
 * into one LocaleInfoModel, which is passed with the caller's map to getPretty. A missing script
 * or variant is written as the text "null".
 */
package com.dalratix.idplus.devicerisk.androidsdk.viewModel.locale

import androidx.fragment.app.FragmentActivity

import com.dalratix.idplus.devicerisk.androidsdk.model.LocaleInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getKeyboards
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getLanguage
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getLanguagePref
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getPretty

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class LocaleViewModel(val activity: FragmentActivity) {
    /**
     * There is one model per view model instance, so repeated captureData calls overwrite the same
     * fields rather than starting fresh.
     */
    private val localeInfoModel: LocaleInfoModel = LocaleInfoModel()

    enum class LocaleInfoEnum {
        AvailableIdentifiers, LanguageCode, RegionCode, ScriptCode,
        Calendar, VariantCode, TimeZone, TimeZoneOffset, Keyboards, UserPreferredLanguages
    }

    fun captureData(resultJson: MutableMap<String, String>): Map<String, String> {
        val currentLocale = Locale.getDefault()
        // The calendar type comes from the locale passed here; the GMT zone does not change it.
        val currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault())
        Locale.setDefault(currentLocale)
        localeInfoModel.availableIdentifiers = ArrayList()
        localeInfoModel.languageCode = currentLocale.language.lowercase()
        localeInfoModel.regionCode = currentLocale.country.lowercase()
        localeInfoModel.scriptCode = if (currentLocale.script != "") currentLocale.script else "null"
        localeInfoModel.calendar = currentCalendar.calendarType
        localeInfoModel.variantCode = if (currentLocale.displayVariant != "") currentLocale.displayVariant.lowercase() else "null"
        localeInfoModel.timeZone = TimeZone.getDefault().id
        // getOffset returns milliseconds, which are negated and then cut down to minutes; for
        // UTC+2, 7,200,000 ms gives -7200 seconds and then "-120", and for UTC+5:45 the result is
        // "-345".
        localeInfoModel.timeZoneOffSet = ((-TimeZone.getDefault().getOffset(Date().time) / 1000) / 60).toString()
        localeInfoModel.keyboards = getKeyboards(activity)
        localeInfoModel.userPreferredLanguages = getLanguagePref(activity)
        // This runs after the other fields are set, and it replaces the lowercase language code
        // written earlier with getLanguage's result for the filled model.
        localeInfoModel.languageCode = getLanguage(localeInfoModel)
        return getPretty(resultJson, localeInfoModel)
    }
}
