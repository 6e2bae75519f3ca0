/*
 * Serializable carrier details, all nullable strings that stay null until they are set.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

data class CellNetworkModel(
    var carrierName: String? = null,
    var ISOCountryCode: String? = null,
    var MobileCountryCode: String? = null,
    var mobileNetworkCode: String? = null,
    var AllowsVOIP: String? = null
) : Serializable
