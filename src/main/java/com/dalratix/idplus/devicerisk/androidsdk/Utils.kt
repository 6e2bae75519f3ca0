/*
 * Helpers for a device-risk SDK: device naming, date and log formatting, network reachability,
 * tracker-list setup, LiveData merging and short string utilities. The connection path starts in
 * checkForConnection, which throws IOException when no Wi-Fi, cellular or VPN transport is active.
 * fetchConnectionStatus runs that check on the IO dispatcher and retries it with growing delays,
 * then emits a NetworkError. The file-level isErrorEmitted flag is shared with the later catch so
 * that a failure yields one error value. The sensor helpers change the caller's list in place and
 * also return it.
 */
package com.dalratix.idplus.devicerisk.androidsdk

import android.content.Context
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.dalratix.idplus.devicerisk.androidsdk.model.ResultWrapper
import java.io.IOException
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.retryWhen

private const val BARCODE_DATE_FORMAT = "yyyyMMdd"
private const val BARCODE_DATE_FORMAT_PRINT = "yyyy-MM-dd"
private const val DATE_FORMAT = "MM/dd/yyyy"

private const val TAG = "DR_SDK_Utils"

/**
 * Returns null when the throwable has no message; otherwise true if "403" appears anywhere in it,
 * e.g. "HTTP 403 Forbidden".
 */
fun isInValidKey(error: Throwable): Boolean? = error.message?.run {
    this.contains("403")
}

fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // The startsWith test is case-sensitive: manufacturer "abc" with model "abc 5" gives "Abc 5",
    // while model "X1" gives "Abc X1".
    return if (model.startsWith(manufacturer)) capitalize(model) else (capitalize(manufacturer) + " " + model)
}

/**
 * Uppercases the first letter after start or whitespace; a leading non-letter keeps the flag set,
 * so "1st run" becomes "1St Run".
 */
fun capitalize(str: String): String {
    if (TextUtils.isEmpty(str)) {
        return str
    }
    val arr = str.toCharArray()
    var capitalizeNext = true

    val phrase = StringBuilder()
    arr.forEach {
        if (capitalizeNext && Character.isLetter(it)) {
            phrase.append(Character.toUpperCase(it))
            capitalizeNext = false
            // Skipping to the next character stops the append below from adding the letter a
            // second time.
            return@forEach
        } else if (Character.isWhitespace(it)) {
            capitalizeNext = true
        }
        phrase.append(it)
    }

    return phrase.toString()
}

fun getDate(time: Long): String {
    val date = Date(time)
    // A new formatter is built on each call; the English locale fixes day and month names, and Z
    // prints an offset such as "+0000".
    val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
    return sdf.format(date)
}

/**
 * Appends an ISO-8601 UTC timestamp; if formatting throws, the error is logged and the message is
 * still logged without a timestamp.
 */
fun logSDK(tag : String, message: String){
    Log.d(tag, "$message ${
        kotlin.runCatching {
            DateTimeFormatter.ISO_INSTANT.format( Instant.now() )
        }.getOrElse {
            Log.e(tag, "logSDK timeStamp error: ${it.message}")
            ""
        }
    }")
}

fun isInternetAvailable(context: Context): Boolean {
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).run {
        // No active network, or no capabilities for it, counts as offline.
        val activeNetwork = activeNetwork ?: return false
        val capabilities = getNetworkCapabilities(activeNetwork) ?: return false

        return capabilities.run {
            when {
                // Only the transport type is checked; a network with another transport, such as
                // Ethernet, returns false.
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                else -> false
            }
        }
    }
}

/**
 * Set once an error value has been emitted, so the catch below can skip a second error.
 */
private var isErrorEmitted = false

/**
 * Cold flow: each collection, and each retry, runs the reachability check again.
 */
internal fun checkForConnection(context: Context): Flow<ResultWrapper> = flow<ResultWrapper> {
    if(! isInternetAvailable(context)) throw IOException()
    emit(ResultWrapper.Success(true))
}

// Retries with a growing delay while the connection check fails with an IOException
internal fun fetchConnectionStatus(context: Context): Flow<ResultWrapper> = checkForConnection(context)
    .flowOn(Dispatchers.IO)
    .retryWhen { cause, attempt ->
        return@retryWhen if( cause is IOException && attempt < 3 ) {
            ((2000 * (attempt + 1)).apply { logSDK("Coroutines Flow", "$this") }).run { delay(this) }
            // The delay is 2000 × (attempt + 1) ms, so 2000, 4000 and 6000 ms for attempts 0–2;
            // returning true resubscribes upstream and reruns the check.
            true
        } else {
            // Reached on the fourth IOException or on any other exception; returning false
            // rethrows the cause into the catch below.
            isErrorEmitted = true
            emit( ResultWrapper.NetworkError("Retries Expired!", null ) )
            false
        }
    }.catch {
        // Emits UnKnownError only when no error value has been emitted yet.
        if(! isErrorEmitted ) {
            isErrorEmitted = true
            emit( ResultWrapper.UnKnownError("UnKwnown Error" ) )
        }
    }

fun Double.extractNumber(): String {
    // Always 14 decimals in the default locale, e.g. 1.5 gives "1.50000000000000"; some locales
    // use a comma separator.
    return "%.14f".format(this)
}

/**
 * Scans every ISO country to map an alpha-3 code to alpha-2, e.g. "USA" gives "US". Input that
 * matches no country is returned unchanged, and null gives an empty string.
 */
fun String?.getIso(): String{
    val codes = Locale.getISOCountries()
    for (country in codes) {
        val locale = Locale( "en", country )
        val codeAlpha3 = locale.isO3Country
        if (this == codeAlpha3)
            return locale.country
    }
    return this ?: ""
}

/**
 * Appends four default sources to the given list; entries already present are not checked, so they
 * can appear twice.
 */
fun getDefaultSensors(trackers: MutableList<DeviceRiskDataSourcesEnum>): MutableList<DeviceRiskDataSourcesEnum> {
    trackers.run {
        add(DeviceRiskDataSourcesEnum.Device)
        add(DeviceRiskDataSourcesEnum.Locale)
        add(DeviceRiskDataSourcesEnum.Network)
        add(DeviceRiskDataSourcesEnum.Accessibility)
    }
    return  trackers
}

fun checkForSensors(trackers: MutableList<DeviceRiskDataSourcesEnum>): List<DeviceRiskDataSourcesEnum> {
    // For a non-empty list containing Motion, one Motion entry is replaced by six specific sensor
    // sources. An empty list receives the defaults, and any other list is returned as it is.
    if(hasSensors(trackers) && trackers.contains(DeviceRiskDataSourcesEnum.Motion)) {
        trackers.remove(DeviceRiskDataSourcesEnum.Motion)
        trackers.run {
            add(DeviceRiskDataSourcesEnum.Accelerometer)
            add(DeviceRiskDataSourcesEnum.Magnetometer)
            add(DeviceRiskDataSourcesEnum.Gravity)
            add(DeviceRiskDataSourcesEnum.Gyroscope)
            add(DeviceRiskDataSourcesEnum.Rotation)
            add(DeviceRiskDataSourcesEnum.MotionProximity)
        }
        return trackers
    }
    if(!hasSensors(trackers)) getDefaultSensors(trackers)
    return trackers
}

fun hasSensors(trackers: List<DeviceRiskDataSourcesEnum>) =  trackers.size > 0

/**
 * Each source's latest value is stored by index and starts as false. The result is posted as true
 * only when all are true: with two sources, [true, false] posts false, and a later true from the
 * second posts true. With no sources, the result stays false.
 */
fun mergeBooleanWithAnd(vararg liveDatas : LiveData<Boolean>): LiveData<Boolean> {
    val result = MediatorLiveData<Boolean>()
    result.value = false //defaultValue
    val booleanValues: MutableList<Boolean> = liveDatas.map { false }.toMutableList()

    fun update(result: MediatorLiveData<Boolean>, list: List<Boolean>) {
        result.postValue(list.all { it })
    }
    liveDatas.forEachIndexed { index, liveData ->
        result.addSource(liveData) {
            // If values gets updated for a given live data then update it into boolean fileds
            booleanValues[index] = it
            update(result, booleanValues)
        }
    }

    return result
}

/**
 * Same merge as the vararg overload, taking the sources as a List.
 */
fun mergeBooleanWithAnd(liveDatas : List<LiveData<Boolean>>): LiveData<Boolean> {
    val result = MediatorLiveData<Boolean>()
    result.value = false
    val booleanValues: MutableList<Boolean> = liveDatas.map { false }.toMutableList()

    fun update(result: MediatorLiveData<Boolean>, list: List<Boolean>) {
        result.postValue(list.all { it })
    }

    liveDatas.forEachIndexed { index, liveData ->
        result.addSource(liveData) {
            // If values gets updated for a given live data then update it into boolean fileds
            booleanValues[index] = it
            update(result, booleanValues)
        }
    }
    return result
}

fun getOtherContextString(stringContext: String?): String? {
    Log.d(TAG, "getOtherContextString - stringContext: $stringContext")
    // The 8-character prefix leaves room for 17 characters of input within the 25-character limit.
    return stringContext?.let { getValidStringContext("other - ".plus(it)) }
}

fun getPackageName(context: Context): String = context.packageName

fun getValidStringContext(stringContext: String?): String? {
    Log.d(TAG, "getValidStringContext - stringContext: $stringContext")
    // Keeps the first 25 characters; null or shorter strings are returned unchanged.
    return if (stringContext != null && stringContext.length > 25) stringContext.substring(0, 25) else stringContext
}

/**
 * Draws each character from 62 letters and digits using Kotlin's default Random.
 */
fun randomString(length: Int) = (('a'..'z') + ('A'..'Z') + ('0'..'9'))
    .let { characters ->
        List(length) { characters.random() }
    }.joinToString("")

fun TextView.underline() {
    // The bitwise OR adds underlining and keeps the flags already set.
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

/**
 * Args are inserted first and the original map is then copied over them, so original keys win:
 * {a=1} with (a to 2, b to 3) gives {a=1, b=3}. With no args, the same map instance is returned.
 */
fun argsIntoAttrs(map: Map<String, String>, vararg args : Pair<String, String>): Map<String, String> {
    var attrMap = map
    if (args.isNotEmpty()){
        attrMap = map.let { original ->
            val attributeMap= mutableMapOf<String, String>().apply { args.forEach { put(it.first, it.second) } }
            attributeMap.putAll(original)
            attributeMap
        }
    }
    return attrMap
}
