package com.dalratix.idplus.devicerisk.androidsdk.behavior.dataHandler

import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorFlags
import com.dalratix.idplus.devicerisk.androidsdk.webservice.IApi

/**
 * Fetches SDK behavior configuration flags from the backend.
 *
 * This handler exposes both the general flags ([getBehaviorFlags]) and the
 * per-customer flags ([getCustomerBehaviorFlags]).
 *
 * All operations are `suspend` functions designed to be called from a
 * coroutine context.
 *
 * @see [BehaviorFlags] The configuration shape returned by these calls.
 */
internal class BehaviorFlagsDataHandler {

    /**
     * Fetches the general [BehaviorFlags].
     *
     * If [apiClient] is `null` or no flags are returned, [response] is not
     * invoked.
     *
     * @param apiClient The [IApi] client responsible for the network call.
     * @param response Callback receiving the fetched flags.
     */
    suspend fun getBehaviorFlags(
        apiClient: IApi?,
        response: (BehaviorFlags?) -> Unit
    ) {
        // Both safe calls short-circuit, so a null client or null flags leave response uncalled,
        // and callers must cope with getting no call at all. Only non-null flags are ever passed,
        // despite the nullable parameter type.
        apiClient?.getBehaviorFlags()?.let(response)
    }

    /**
     * Fetches the per-customer [BehaviorFlags] for [key].
     *
     * If [apiClient] is `null` or no flags are returned, [response] is not
     * invoked.
     *
     * @param key The customer-scoped identifier sent to the backend.
     * @param apiClient The [IApi] client responsible for the network call.
     * @param response Callback receiving the fetched flags.
     */
    suspend fun getCustomerBehaviorFlags(
        key: String,
        apiClient: IApi?,
        response: (BehaviorFlags?) -> Unit
    ) {
        // The same rule applies here: response fires only when a client exists and returns flags.
        apiClient?.getCustomerBehaviorFlags(key)?.let(response)
    }
}
