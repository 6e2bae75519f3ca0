/*
 * Facade over LZSEncoding's Base64 compression; a null input is handed to the library as is.
 */
package com.dalratix.idplus.devicerisk.androidsdk

import blazing.chain.LZSEncoding

/**
 * LZ-String compression of the SDK key for the ingestion query; hands on to the served LZ-String
 * port.
 */
object LZString {
    fun compressToBase64(input: String?): String? = LZSEncoding.compressToBase64(input)
}
