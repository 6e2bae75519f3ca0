/*
 * A closed set of outcomes: a typed success value, or a network or unknown error message.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

internal sealed class ResultWrapper {
    data class Success<T>(val value: T) : ResultWrapper()
    /**
     * retryTime is nullable, yet it defaults to 0.
     */
    data class NetworkError(val errorMessage: String, val retryTime: Int? = 0) : ResultWrapper()
    data class UnKnownError(val errorMessage: String) : ResultWrapper()
}
