/*
 * Turns an Android Location fix into string entries for a string-keyed result map. getKey maps
 * each DeviceLocationEnum entry to its output key, and getPretty writes the fix's values into the
 * caller's map under those keys. getPretty writes nine of the keys; the Location, Floor, Course,
 * HorizontalAccuracy and CourseAccuracy keys are defined here but not written by it.
 */
package com.dalratix.idplus.devicerisk.androidsdk.uilts

import android.location.Location
import com.dalratix.idplus.devicerisk.androidsdk.getDate
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.location.LocationViewModel

/**
 * The when is exhaustive, so adding a DeviceLocationEnum entry requires a key here; the overload
 * is chosen over the locale getKey by argument type.
 */
fun getKey(value: LocationViewModel.DeviceLocationEnum): String {
    return when (value) {
        LocationViewModel.DeviceLocationEnum.Location -> "location"
        LocationViewModel.DeviceLocationEnum.Latitude -> "location_latitude"
        LocationViewModel.DeviceLocationEnum.Longitude -> "location_longitude"
        LocationViewModel.DeviceLocationEnum.Altitude -> "location_altitude"
        LocationViewModel.DeviceLocationEnum.Bearing -> "location_bearing"
        LocationViewModel.DeviceLocationEnum.Floor -> "location_floor"
        LocationViewModel.DeviceLocationEnum.Timestamp -> "location_timestamp"
        LocationViewModel.DeviceLocationEnum.Speed -> "location_speed"
        LocationViewModel.DeviceLocationEnum.Course -> "location_course"
        LocationViewModel.DeviceLocationEnum.HorizontalAccuracy -> "location_horizontalAccuracy"
        LocationViewModel.DeviceLocationEnum.VerticalAccuracy -> "location_verticalAccuracy"
        LocationViewModel.DeviceLocationEnum.SpeedAccuracy -> "location_speedAccuracy"
        LocationViewModel.DeviceLocationEnum.CourseAccuracy -> "location_courseAccuracy"
        LocationViewModel.DeviceLocationEnum.BearingAccuracy -> "location_bearingAccuracy"
    }
}

/**
 * A null location returns the map untouched. Numbers are written with their default toString, so a
 * latitude of 51.5 becomes "51.5".
 */
fun getPretty(resultJson: MutableMap<String, String>, location: Location?): MutableMap<String, String> {
    if (location != null) {
        resultJson.put(
            getKey(LocationViewModel.DeviceLocationEnum.Latitude),
            location.latitude.toString()
        )
        resultJson.put(
            getKey(LocationViewModel.DeviceLocationEnum.Longitude),
            location.longitude.toString()
        )
        resultJson.put(
            getKey(LocationViewModel.DeviceLocationEnum.Altitude),
            location.altitude.toString()
        )
        resultJson.put(
            getKey(LocationViewModel.DeviceLocationEnum.Bearing),
            location.bearing.toString()
        )
        // The fix time, in epoch milliseconds, is formatted by getDate rather than written as a
        // raw number.
        resultJson.put(
            getKey(LocationViewModel.DeviceLocationEnum.Timestamp),
            getDate(location.time)
        )
        resultJson.put(
            getKey(LocationViewModel.DeviceLocationEnum.Speed),
            location.speed.toString()
        )
        // The accuracy getters are read without checking whether the fix actually has that
        // accuracy, so the key is written for every non-null fix.
        resultJson.put(
            getKey(LocationViewModel.DeviceLocationEnum.SpeedAccuracy),
            location.speedAccuracyMetersPerSecond.toString()
        )
        resultJson.put(
            getKey(LocationViewModel.DeviceLocationEnum.BearingAccuracy),
            location.bearingAccuracyDegrees.toString()
        )

        resultJson.put(
            getKey(LocationViewModel.DeviceLocationEnum.VerticalAccuracy),
            location.verticalAccuracyMeters.toString()
        )
    }
    return resultJson
}
