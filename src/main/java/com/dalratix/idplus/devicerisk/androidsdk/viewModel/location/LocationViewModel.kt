/*
 * Gathers the device's location for a data report. captureData calls getLocation, which returns
 * the Location passed to the constructor if there is one. Otherwise it asks the GPS provider for
 * its last cached fix, but only when permissions allow. If a location is found, its values are
 * copied as strings into a LocationModel. The method then returns what getPretty builds from the
 * caller's resultJson map and that location.
 */
package com.dalratix.idplus.devicerisk.androidsdk.viewModel.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.manager.hasPermission
import com.dalratix.idplus.devicerisk.androidsdk.model.LocationModel
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getPretty

class LocationViewModel(val activity: FragmentActivity, val mLocation: Location?) {
    @SuppressLint("MissingPermission")
    private fun getLocation(): Location? {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A location given to the constructor wins outright, so no permission check or provider
        // query happens in that case.
        if (mLocation != null) return mLocation

        // Fine permission, or coarse from Android 12 on, is enough to ask for the last GPS fix.
        if (hasPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION))
        ) {
            // This can still be null when the GPS provider has no cached fix.
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }
        // Without such permission the result is null.
        return null
    }

    @SuppressLint("MissingPermission")
    fun captureData(resultJson: MutableMap<String, String>): Map<String, String> {
        val locationModel = LocationModel()
        val location = getLocation()
        // When no location is available, the LocationModel fields keep their defaults.
        location?.let {
            with(locationModel) {
                latitude = it.latitude.toString()
                longitude = it.longitude.toString()
                altitude = it.altitude.toString()
                courseAccuracy = it.accuracy.toString()
                speedAccuracy = it.speedAccuracyMetersPerSecond.toString()
                verticalAccuracy = it.verticalAccuracyMeters.toString()
                bearingAccuracyDegrees = it.bearingAccuracyDegrees.toString()

                // Location.time is in milliseconds since the Unix epoch (UTC), so this string is a
                // count such as "1700000000000", not a formatted date.
                timestamp = it.time.toString()
                speed = it.speed.toString()
                bearing = it.bearing.toString()
            }
        }
        return getPretty(resultJson, location)
    }

    enum class DeviceLocationEnum {
        Location,
        Latitude,
        Longitude,
        Altitude,
        Bearing,
        Floor,
        Timestamp,
        Speed,
        Course,
        SpeedAccuracy,
        CourseAccuracy,
        BearingAccuracy,
        HorizontalAccuracy,
        VerticalAccuracy,
    }


}
