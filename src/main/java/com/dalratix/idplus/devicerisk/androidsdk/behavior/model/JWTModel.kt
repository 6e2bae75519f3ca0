/*
 * Models a payload whose nested data object holds a snake_case session_id.
 */
package com.dalratix.idplus.devicerisk.androidsdk.behavior.model

import androidx.annotation.Keep

data class JWTModel(
        val data: Data
    ){

        @Keep
        data class Data(
            val session_id: String
        )
}
