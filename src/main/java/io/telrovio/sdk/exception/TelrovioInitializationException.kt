/*
 * SDK exception whose protected constructor passes neither a message nor a cause.
 */
package io.telrovio.sdk.exception

class TelrovioInitializationException protected constructor() : TelrovioException(null, null)
