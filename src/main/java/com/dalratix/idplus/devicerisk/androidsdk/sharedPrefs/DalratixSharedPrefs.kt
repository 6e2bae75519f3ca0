/*
 * Keeps two values in a private SharedPreferences file opened from the given activity: a
 * BehaviorFlags object stored as a Gson JSON string, and a device UUID string. Both setters go
 * through one editor created at construction and commit synchronously, so each write is on disk
 * before the setter returns.
 */
package com.dalratix.idplus.devicerisk.androidsdk.sharedPrefs

import android.content.Context
import android.content.SharedPreferences

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorFlags

class DalratixSharedPrefs(var activity: FragmentActivity) {

    private val sharedPreferences: SharedPreferences = activity.getSharedPreferences(
        PREF_NAME, Context.MODE_PRIVATE
    )
    /**
     * One editor is reused for every write, so pending puts from one setter would be committed by
     * the next setter's commit.
     */
    private val prefsEditor: SharedPreferences.Editor = sharedPreferences.edit()

    private val gson = Gson()


    fun getFlag(): BehaviorFlags? {
        val flagString = sharedPreferences.getString(
            FLAGS,
            ""
        )
        // When no flags have been saved, the default string given above is what reaches Gson, so
        // callers must handle a null result.
        return gson.fromJson(flagString, BehaviorFlags::class.java)
    }

    fun setFlag(flags: BehaviorFlags) {
        val flagsJson = gson.toJson(flags)
        prefsEditor .putString(FLAGS, flagsJson)
        // commit() writes on the calling thread and returns a success flag.
        prefsEditor.commit()
    }

    fun getUUID(): String? {
        return sharedPreferences.getString(
            DALRATIX_DEVICE_UUID,
            ""
        )
    }

    fun setUUID(uuid: String) {
        prefsEditor.putString(DALRATIX_DEVICE_UUID, uuid)
        prefsEditor.commit()
    }

    companion object {
        const val PREF_NAME = "dalratix_pref"
        const val TAG = "DalratixSigmaDevice"
        const val FLAGS = "dalratix_flags"
        const val DALRATIX_DEVICE_UUID = "DalratixDeviceRiskUUID"
    }
}
