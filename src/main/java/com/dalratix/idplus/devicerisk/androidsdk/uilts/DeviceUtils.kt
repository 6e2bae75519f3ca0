/*
 * Gathers device traits for a risk profile: small top-level functions read orientation, screen
 * layout, battery, OS name and version, RAM, storage, emulator markers and root markers from the
 * platform, and most return strings so they can be stored as map values. getPretty then copies a
 * DeviceInfoModel's fields into a caller-supplied map under the keys that getKey assigns.
 * getJsonString serializes any object with one shared Gson instance. getDeviceOrientation and
 * getBatteryState fall back to "unknown" when the activity is null, and getBatteryLevel falls back
 * to an empty string.
 */
package com.dalratix.idplus.devicerisk.androidsdk.uilts

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.dalratix.idplus.devicerisk.androidsdk.model.DeviceInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.deviceInfo.DeviceInfoViewModel.DeviceInfoEnum
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.text.DecimalFormat

/**
 * Log tag for the errors caught in getDeviceDiskSpace and getPretty.
 */
private const val TAG = "DR_SDK_DU"

/**
 * A null activity and any value other than portrait or landscape, such as ORIENTATION_UNDEFINED,
 * both give "unknown".
 */
fun getDeviceOrientation(activity: FragmentActivity?) = when (activity?.resources?.configuration?.orientation) {
    Configuration.ORIENTATION_PORTRAIT -> "portrait"
    Configuration.ORIENTATION_LANDSCAPE -> "landscape"
    else -> "unknown"
}

/**
 * Masks screenLayout down to its size bits. The size constants rise from small to xlarge, so large
 * and xlarge count as "tablet" and small and normal count as "phone".
 */
fun getUserInterfaceIdiom(activity: FragmentActivity?): String =
    if (activity?.resources?.configuration?.screenLayout?.and(Configuration.SCREENLAYOUT_SIZE_MASK)!!
        >= Configuration.SCREENLAYOUT_SIZE_LARGE
    ) "tablet" else "phone"

/**
 * Reads the ANDROID_ID secure setting and turns a null result into an empty string.
 */
@SuppressLint("HardwareIds")
fun getIdentifierForVendor(activity: FragmentActivity?): String =
    Settings.Secure.getString(activity?.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

/**
 * Registering a null receiver for the sticky battery broadcast returns the last such intent
 * without registering anything, so there is nothing to unregister. The result is a fraction: a
 * level of 57 on a scale of 100 gives "0.57", and a missing intent gives "".
 */
fun getBatteryLevel(activity: FragmentActivity?): String {
    var level: Float? = null
    val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)

    val intent: Intent? = activity?.registerReceiver(null, intentFilter)

    intent?.let {
        // Converting the divisor to Float forces floating division; integer division would give 0
        // for any level below the scale.
        level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / it.getIntExtra(BatteryManager.EXTRA_SCALE, -1).toFloat()
    }

    return level?.toString() ?: ""
}

/**
 * Reads the same sticky intent. A missing intent leaves status null, which falls to "unknown"
 * together with the not-charging and unknown statuses.
 */
fun getBatteryState(activity: FragmentActivity?): String {
    val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    val intent: Intent? = activity?.registerReceiver(null, intentFilter)
    val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
    return when (status) {
        BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
        BatteryManager.BATTERY_STATUS_DISCHARGING -> "unplugged"
        BatteryManager.BATTERY_STATUS_FULL -> "full"
        else -> "unknown"
    }
}

fun getDeviceModel(): String = Build.MODEL

/**
 * Scans the public VERSION_CODES constants for those whose value equals the running SDK_INT. It
 * returns a field name, or "unknown" when nothing matches.
 */
@Throws(IllegalAccessException::class)
fun getSystemName(): String {
    var resultName = "unknown"
    val version = Build.VERSION_CODES::class.java
    val fields = version.fields
    val result = ArrayList<Field>()
    for (field in fields) {
        if (field.getInt(Build.VERSION_CODES::class) == Build.VERSION.SDK_INT) {
            result.add(field)
        }
    }
    // When several constants share the current value, each overwrites the previous one, so the
    // last in the fields array wins.
    for (field in result) {
        resultName = field.name
    }
    return resultName
}

fun getDevice(): String = Build.DEVICE

fun getSystemVersion(): String = Build.VERSION.RELEASE

/**
 * Puts the longer side first whatever the rotation, so 1080 by 2340 in portrait gives "2340x1080".
 * With a null activity the metrics keep their zero defaults and the result is "0x0".
 */
fun getDeviceScreenSize(activity: FragmentActivity?): String {
    val displayMetrics = DisplayMetrics()
    activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
    val width = displayMetrics.widthPixels
    val height = displayMetrics.heightPixels
    val widthString = width.toString()
    val heightString = height.toString()
    return if (width >= height) widthString + "x" + heightString else heightString + "x" + widthString
}

/**
 * Total RAM from MemoryInfo.totalMem is converted to binary gigabytes, so 8,589,934,592 bytes
 * gives "8".
 */
fun getDeviceRam(activity: FragmentActivity?): String {
    val actManager = activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memInfo = ActivityManager.MemoryInfo()
    actManager.getMemoryInfo(memInfo)
    return memInfo.totalMem.bytesToHumanGB()
}

/**
 * A heuristic that returns true when any build property contains an emulator marker. Brand and
 * device must both start with "generic", while every other test is enough on its own. All matches
 * are case-sensitive, and the broad "sdk" substring already covers each later product entry that
 * contains it.
 */
fun isEmulator(): Boolean {
    val brand = Build.BRAND
    val device = Build.DEVICE
    val fingerprint = Build.FINGERPRINT
    val hardware = Build.HARDWARE
    val model = Build.MODEL
    val manufacturer = Build.MANUFACTURER
    val product = Build.PRODUCT

    return ((brand.startsWith("generic") && device.startsWith("generic"))
        || fingerprint.startsWith("generic")
        || fingerprint.startsWith("unknown")
        || hardware.contains("goldfish")
        || hardware.contains("ranchu")
        || model.contains("google_sdk")
        || model.contains("Emulator")
        || model.contains("Android SDK built for x86")
        || manufacturer.contains("Genymotion")
        || product.contains("sdk_google")
        || product.contains("google_sdk")
        || product.contains("sdk")
        || product.contains("sdk_x86")
        || product.contains("sdk_gphone64_arm64")
        || product.contains("vbox86p")
        || product.contains("emulator")
        || product.contains("simulator"))
}

/**
 * Runtime.exec splits the command string on whitespace. Any exception, such as a missing binary,
 * leaves the result false, and the process is destroyed on every path.
 */
private fun canExecuteCommand(command: String): Boolean {
    var executedSuccesfully = false
    var process: Process? = null
    try {
        // `which` prints a path only when su is found, so success needs an output line.
        process = Runtime.getRuntime().exec(command)
        executedSuccesfully = BufferedReader(InputStreamReader(process.inputStream)).use { it.readLine() != null }
    } catch (e: java.lang.Exception) {
    } finally {
        process?.destroy()
    }

    return executedSuccesfully
}

/**
 * Free bytes are available blocks times block size on the volume of the app's external files
 * directory, so 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
 */
fun freeMemory(context: Context): Long {
    val path: File? = context.getExternalFilesDir(null)
    val stat = StatFs(path?.absolutePath)
    val blockSize = stat.blockSizeLong
    val availableBlocks = stat.availableBlocksLong

    return availableBlocks * blockSize
}

/**
 * Used bytes are total block bytes minus available block bytes on the same volume that freeMemory
 * measures.
 */
fun busyMemory(context: Context): Long {
    val path: File? = context.getExternalFilesDir(null)
    val stat = StatFs(path?.absolutePath)
    val blockSize = stat.blockSizeLong
    val totalBlocks = stat.blockCountLong

    val availableBlocks = stat.availableBlocksLong

    return totalBlocks * blockSize - availableBlocks * blockSize
}

/**
 * Measures the primary external storage root rather than the app-specific directory that
 * freeMemory and busyMemory use.
 */
fun totalMemory(): Long {
    val path = Environment.getExternalStorageDirectory()
    val stat = StatFs(path.absolutePath)
    val blockSize = stat.blockSizeLong
    val totalBlocks = stat.blockCountLong
    return totalBlocks * blockSize
}

/**
 * Uses binary units and picks the largest unit not above the size, so 1536 gives "1.5 Kb".
 * Negative values are below K and land in the byte branch.
 */
fun Long.bytesToHuman(): String {
    val K: Long = 1024
    val M = K * K
    val G = M * K
    val T = G * K
    val P = T * K
    val E = P * K
    val size = this

    if (size < K) return floatForm(size.toDouble()) + " byte"
    if (size in K until M) return floatForm(size.toDouble() / K) + " Kb"
    if (size in M until G) return floatForm(size.toDouble() / M) + " Mb"
    if (size in G until T) return floatForm(size.toDouble() / G) + " Gb"
    if (size in T until P) return floatForm(size.toDouble() / T) + " Tb"
    if (size in P until E) return floatForm(size.toDouble() / P) + " Pb"
    return if (size >= E) floatForm(size.toDouble() / E) + " Eb" else "???"
}

/**
 * The divisor is 2^30, which fits in an Int without overflow, so 3,221,225,472 bytes gives "3".
 */
fun Long.bytesToHumanGB(): String = floatForm(this.toDouble() / (1024 * 1024 * 1024))

/**
 * "#.##" keeps at most two decimals and drops trailing zeros, rounding half-even. The separator
 * follows the default locale, so some locales produce "1,5".
 */
private fun floatForm(d: Double): String = DecimalFormat("#.##").format(d)

/**
 * Used plus free equals the total block bytes of the app's external files volume. Any throwable is
 * logged and turned into "-1".
 */
fun getDeviceDiskSpace(context: Context): String =
    try {
        (busyMemory(context) + freeMemory(context)).bytesToHumanGB()
    } catch (th: Throwable) {
        Log.e(TAG, "getDeviceDiskSpace th: ${Log.getStackTraceString(th)}")
        "-1"
    }

private const val ROOT_SU = "su"

private const val ROOT_TEST_KEYS = "test-keys"

/**
 * The checks short-circuit in order: running which, then the path scan, then the build tags. The
 * first true skips the rest.
 */
fun isDeviceRooted(): Boolean = hasProcess() || hasPathExsist() || hasTestKeys()

/**
 * Any output line from which counts as su being found. An exec failure returns false, and the
 * return inside try still runs finally, so the process is always destroyed.
 */
private fun hasProcess(): Boolean {
    var process: Process? = null
    return try {
        process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", ROOT_SU))
        val inputReader = BufferedReader(InputStreamReader(process.inputStream))
        return inputReader.readLine() != null
    } catch (t: Throwable) {
        false
    } finally {
        process?.destroy()
    }
}

/**
 * Returns as soon as one listed su or Superuser location exists.
 */
private fun hasPathExsist(): Boolean {
    val paths = arrayOf(
        "/system/app/Superuser.apk",
        "/sbin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su"
    )
    paths.forEach {
        val file = File(it)
        if (file.exists()) return true
    }
    return false
}

//Test keys is a method for determining the build type of an Android device.
// If test-keys are present, the build was signed with test keys instead of official release keys.
private fun hasTestKeys(): Boolean {
    // The null check comes before contains because Build.TAGS is a platform-typed field.
    val buildTags = Build.TAGS
    return buildTags != null && buildTags.contains(ROOT_TEST_KEYS)
}

/**
 * A string variant with its own checks: test-keys, then only the Superuser.apk path, then which
 * su. It returns "true" or "false".
 */
fun isRooted(): String {
    val buildTags = Build.TAGS
    if (buildTags != null && buildTags.contains(ROOT_TEST_KEYS)) {
        return "true"
    }
    try {
        val file = File("/system/app/Superuser.apk")
        if (file.exists()) {
            return "true"
        }
    } catch (e: Exception) {
    }
    // The `||` chain runs later commands only when earlier ones printed nothing. The bare "which
    // su" depends on the process PATH to find which.
    return ((canExecuteCommand("/system/xbin/which su")
        || canExecuteCommand("/system/bin/which su") || canExecuteCommand(
        "which su"
    )).toString())
}

/**
 * gson is declared below, but top-level properties are initialized when the file's class loads,
 * before any of its functions can run.
 */
fun getJsonString(obj: Any): String = gson.toJson(obj)

private val gson = Gson()

/**
 * Mutates and returns the caller's map. deviceName and userInterfaceIdiom are written only when
 * non-null, while other fields go through toString, so a null becomes "null". If a step throws,
 * the entries written so far stay, the error is logged, and the partial map is returned.
 */
fun getPretty(resultJson: MutableMap<String, String>, deviceInfo: DeviceInfoModel): Map<String, String> {
    try {
        deviceInfo.deviceName?.let { resultJson[getKey(DeviceInfoEnum.DeviceName)] = it }
        resultJson[getKey(DeviceInfoEnum.SystemName)] = deviceInfo.systemName.toString()
        resultJson[getKey(DeviceInfoEnum.SystemVersion)] = deviceInfo.systemVersion.toString()
        resultJson[getKey(DeviceInfoEnum.DeviceModel)] = deviceInfo.deviceModel.toString()
        resultJson[getKey(DeviceInfoEnum.DiskSpace)] = deviceInfo.diskSpace.toString()
        resultJson[getKey(DeviceInfoEnum.DeviceRAM)] = deviceInfo.deviceRAM.toString()
        resultJson[getKey(DeviceInfoEnum.Orientation)] = deviceInfo.orientation.toString()
        deviceInfo.userInterfaceIdiom?.let { resultJson[getKey(DeviceInfoEnum.UserInterfaceIdiom)] = it }
        resultJson[getKey(DeviceInfoEnum.BatteryLevel)] = deviceInfo.batteryLevel.toString()
        resultJson[getKey(DeviceInfoEnum.BatteryState)] = deviceInfo.batteryState.toString()
        resultJson[getKey(DeviceInfoEnum.Screens)] = deviceInfo.screens.toString()
        resultJson[getKey(DeviceInfoEnum.IdentifierForVendor)] =
            deviceInfo.identifierForVendor.toString()
        resultJson[getKey(DeviceInfoEnum.Jailbroken)] = deviceInfo.jailbroken.toString()
        resultJson[getKey(DeviceInfoEnum.DeviceIsEmulator)] = deviceInfo.isEmulator.toString()
        // Joins state and level with "|", so "charging" and "0.57" give "charging|0.57".
        resultJson[getKey(DeviceInfoEnum.BatteryAPI)] =
            deviceInfo.batteryState + "|" + deviceInfo.batteryLevel
    } catch (th: Throwable) {
        Log.e(TAG, "getPretty th: ${Log.getStackTraceString(th)}")
    }
    return resultJson
}

/**
 * The when is exhaustive over the enum, so adding a constant breaks compilation until it gets a
 * key. getPretty writes only some of these keys.
 */
fun getKey(value: DeviceInfoEnum): String =
    when (value) {
        DeviceInfoEnum.DeviceName -> "device_name"
        DeviceInfoEnum.SystemName -> "osName"
        DeviceInfoEnum.SystemVersion -> "osVersion"
        DeviceInfoEnum.DeviceModel -> "device_model"
        DeviceInfoEnum.DiskSpace -> "device_diskSpace"
        DeviceInfoEnum.DeviceRAM -> "deviceMemory"
        DeviceInfoEnum.Orientation -> "device_orientation"
        DeviceInfoEnum.UserInterfaceIdiom -> "device_userInterfaceIdiom"
        DeviceInfoEnum.BatteryLevel -> "device_batteryLevel"
        DeviceInfoEnum.BatteryState -> "device_batteryState"
        DeviceInfoEnum.ProximityState -> "device_proximityState"
        DeviceInfoEnum.DeviceScreenSize -> "device_deviceScreenSize"
        DeviceInfoEnum.DeviceNativeScale -> "device_deviceNativeScale"
        DeviceInfoEnum.Screens -> "screenResolution"
        DeviceInfoEnum.IdentifierForVendor -> "device_identifierForVendor"
        DeviceInfoEnum.Jailbroken -> "device_isJailbroken"
        DeviceInfoEnum.DeviceIsEmulator -> "device_isEmulator"
        DeviceInfoEnum.BatteryAPI -> "batteryAPI"
        DeviceInfoEnum.Device -> "device"
    }
