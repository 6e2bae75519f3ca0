/*
 * Collects device metrics into one string map and emits it as a flow. Each collection of
 * deviceMetrics runs captureData anew. That creates collectors for each area and lets each write
 * into the same map in turn: device info, accessibility, locale, optionally location, then
 * network.
 */
package com.dalratix.idplus.devicerisk.androidsdk.viewModel

import android.location.Location
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixFingerPrintOptions
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.accessibility.AccessibilityViewModel
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.deviceInfo.DeviceInfoViewModel
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.locale.LocaleViewModel
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.location.LocationViewModel
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.network.NetworkViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AllDeviceViewModel(
    val activity: FragmentActivity,
    val options: DalratixFingerPrintOptions,
    var location: Location?
) :
    ViewModel() {

    /**
     * This is a cold flow: every collector triggers a fresh capture in its own coroutine and
     * receives one map.
     */
    val deviceMetrics: Flow<MutableMap<String, String>> = flow {
        emit(captureData())

    }

    private fun captureData(): MutableMap<String, String> {

        val map: MutableMap<String, String> = mutableMapOf()

        val deviceInfoViewModel = DeviceInfoViewModel(activity, options.mAdvertisingID)
        deviceInfoViewModel.captureData(map)

        val accessibilityViewModel = AccessibilityViewModel(activity)
        accessibilityViewModel.captureData(map)

        val localeViewModel = LocaleViewModel(activity)
        localeViewModel.captureData(map)

        // If the customer has opted-out of location tracking don't gather the data
        if (!options.omitLocationData) {
            // location is read at capture time, so whatever value the var holds when the flow is
            // collected is the one used.
            val locationViewModel = LocationViewModel(activity, location)
            locationViewModel.captureData(map)
        }

        val networkViewModel = NetworkViewModel(activity)
        networkViewModel.captureData(map)

        return map
    }
}
