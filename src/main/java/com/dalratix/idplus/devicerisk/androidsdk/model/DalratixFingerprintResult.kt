/*
 * Pairs a nullable reference ID with a nullable device session ID.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

data class DalratixFingerprintResult(
    var referenceId: String? = null,
    var deviceSessionID: String? = null
) : Serializable {

    /**
     * A null field prints as null inside the braces.
     */
    override fun toString(): String {
        return "{ referenceId = $referenceId, deviceSessionID = $deviceSessionID }"
    }
}
