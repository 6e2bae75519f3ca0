/*
 * Holds one snapshot of device, battery, screen and permission attributes as a plain record, with
 * each property mapped to a JSON key for Gson and the class marked Java-Serializable so it can be
 * passed whole.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is a nullable String defaulting to null, so the class can be built with no
 * arguments and filled in later; Gson omits null properties by default. JSON keys often differ
 * from property names, e.g. systemName is written as "osName" and screens as "screenResolution".
 * permissionGranted and permissionRequested carry no annotation, so Gson uses their property names
 * as keys.
 */
data class DeviceInfoModel(
    @SerializedName("device_advertisingID")
    var deviceAdvertisingId: String? = null,
    @SerializedName("device_name")
    var deviceName: String? = null,
    @SerializedName("osName")
    var systemName: String? = null,
    @SerializedName("osVersion")
    var systemVersion: String? = null,
    @SerializedName("device_model")
    var deviceModel: String? = null,
    @SerializedName("device_diskSpace")
    var diskSpace: String? = null,
    @SerializedName("deviceMemory")
    var deviceRAM: String? = null,
    @SerializedName("device_orientation")
    var orientation: String? = null,
    @SerializedName("device_userInterfaceIdiom")
    var userInterfaceIdiom: String? = null,
    @SerializedName("device_batteryLevel")
    var batteryLevel: String? = null,
    @SerializedName("device_batteryState")
    var batteryState: String? = null,
    @SerializedName("device_proximityState")
    var proximityState: String? = null,
    @SerializedName("device_deviceScreenSize")
    var deviceScreenSize: String? = null,
    @SerializedName("device_deviceNativeScale")
    var deviceNativeScale: String? = null,
    @SerializedName("screenResolution")
    var screens: String? = null,
    @SerializedName("device_identifierForVendor")
    var identifierForVendor: String? = null,
    @SerializedName("device_isJailbroken")
    var jailbroken: String? = null,
    @SerializedName("device_isEmulator")
    var isEmulator: String? = null,
    @SerializedName("batteryAPI")
    var BatteryAPI: String? = null,
    // Permission Details :
    var permissionGranted: String? = null,
    var permissionRequested: String? = null
) : Serializable
