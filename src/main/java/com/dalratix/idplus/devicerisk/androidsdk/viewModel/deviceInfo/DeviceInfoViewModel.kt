/*
 * Collects hardware, system, battery, storage and identity facts about the device into a
 * DeviceInfoModel. It then passes that model with the caller's map to getPretty and returns the
 * result. captureData fills the model field by field from Build, helper functions and the
 * advertising id client. Disk space is read only when storage permission is held. The advertising
 * id falls back to a live lookup when none was supplied.
 */
package com.dalratix.idplus.devicerisk.androidsdk.viewModel.deviceInfo

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.os.Build

import androidx.ads.identifier.AdvertisingIdClient
import androidx.fragment.app.FragmentActivity

import com.dalratix.idplus.devicerisk.androidsdk.manager.hasPermission
import com.dalratix.idplus.devicerisk.androidsdk.model.DeviceInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getBatteryLevel
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getBatteryState
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getDeviceDiskSpace
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getDeviceModel
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getDeviceOrientation
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getDeviceRam
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getDeviceScreenSize
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getIdentifierForVendor
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getPretty
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getSystemVersion
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getUserInterfaceIdiom
import com.dalratix.idplus.devicerisk.androidsdk.uilts.isDeviceRooted
import com.dalratix.idplus.devicerisk.androidsdk.uilts.isEmulator

/**
 * An advertisingId that is neither null nor empty is used as is, and no lookup is made for it.
 */
class DeviceInfoViewModel(val activity: FragmentActivity, val advertisingId: String?) {

    enum class DeviceInfoEnum {
        Device, DeviceName, SystemName, SystemVersion, DeviceModel, DiskSpace,
        DeviceRAM, Orientation, UserInterfaceIdiom, BatteryLevel, BatteryState,
        ProximityState, DeviceScreenSize, DeviceNativeScale, Screens,
        IdentifierForVendor, Jailbroken,
        DeviceIsEmulator, BatteryAPI
    }

    private val SYSTEM_NAME: String = "Android"

    fun captureData(resultJson: MutableMap<String, String>): Map<String, String> {
        val deviceInfoModel = DeviceInfoModel()

        deviceInfoModel.deviceName = Build.MODEL
        deviceInfoModel.systemName = SYSTEM_NAME
        deviceInfoModel.systemVersion = getSystemVersion()
        deviceInfoModel.deviceModel = getDeviceModel()
        // Stays the text "null" unless READ_EXTERNAL_STORAGE is granted, so the disk helper only
        // runs with that permission.
        var diskSpace = "null"
        if (hasPermission(activity.applicationContext, READ_EXTERNAL_STORAGE)) {
            diskSpace = getDeviceDiskSpace(activity.applicationContext)
        }
        deviceInfoModel.diskSpace = diskSpace
        deviceInfoModel.deviceRAM = getDeviceRam(activity)
        deviceInfoModel.orientation = getDeviceOrientation(activity)
        deviceInfoModel.userInterfaceIdiom = getUserInterfaceIdiom(activity)
        deviceInfoModel.batteryLevel = getBatteryLevel(activity)
        deviceInfoModel.batteryState = getBatteryState(activity)
        deviceInfoModel.screens = getDeviceScreenSize(activity)
        deviceInfoModel.identifierForVendor = getIdentifierForVendor(activity)
        // The root and emulator checks are both stored as "true" or "false".
        deviceInfoModel.jailbroken = isDeviceRooted().toString()
        deviceInfoModel.isEmulator = isEmulator().toString()
        // Any exception from the lookup leaves the advertising id null instead of
        // aborting the whole capture.
        try {
            // get() waits on the future returned by getAdvertisingIdInfo, so the calling thread
            // blocks until the lookup completes or fails.
            deviceInfoModel.deviceAdvertisingId = if(advertisingId.isNullOrEmpty()) AdvertisingIdClient.getAdvertisingIdInfo(activity.applicationContext).get().id else advertisingId
        }catch (e: Exception){
            deviceInfoModel.deviceAdvertisingId = null
        }

        // The returned map is whatever getPretty builds from the caller's map and the filled
        // model.
        return getPretty(resultJson, deviceInfoModel)
    }
}
