/*
 * Abstract base for the SDK's exceptions that passes the message and cause on to Exception.
 */
package io.telrovio.sdk.exception

abstract class TelrovioException(message: String?, cause: Throwable?) : Exception(message, cause)
