/*
 * Reads a JWT's payload: decoded splits the token on dots, getJson base64url-decodes the second
 * segment to UTF-8 text, and getJWT parses that JSON into JWTModel with Gson.
 */
package com.dalratix.idplus.devicerisk.androidsdk.behavior.utils

import android.util.Base64
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.JWTModel
import java.io.UnsupportedEncodingException

internal class JWTKUtils {

    fun decoded(jwtEncoded: String): JWTModel {
        try {
            val parts = jwtEncoded.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Index 1 is the payload segment; a token with no dot throws here, and that exception
            // is not caught below.
            return getJWT(getJson(parts[1]))
        } catch (e: UnsupportedEncodingException) {
            // Only an encoding failure falls back to a model with empty data.
            return JWTModel(JWTModel.Data(""))
        }

    }

    private fun getJson(strEncoded: String): String {
        val decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE)
        return String(decodedBytes, charset("UTF-8"))
    }

    private fun getJWT(json: String): JWTModel {
        return GsonInstrumentation.fromJson(Gson(), json, JWTModel::class.java)
    }
}
