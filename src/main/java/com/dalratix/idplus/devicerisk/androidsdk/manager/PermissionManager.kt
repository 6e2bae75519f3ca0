package com.dalratix.idplus.devicerisk.androidsdk.manager

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Checks whether the specified permission is granted for the given application context.
 *
 * @param context The Context object used to check for the specified permission.
 * @param permission The name of the permission to check (e.g. [android.Manifest.permission.ACCESS_FINE_LOCATION]).
 * @return true if the specified permission is granted; otherwise, false.
 */
internal fun hasPermission(context: Context?, permission: String): Boolean {
    // A null context yields false instead of throwing.
    return context?.let {
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    } ?: false
}
