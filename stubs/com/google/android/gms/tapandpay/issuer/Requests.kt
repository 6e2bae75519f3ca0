// Stand-in for Google TapAndPay's issuer request and token types (the TapAndPay client is not served here):
// plain values with the builders their callers use.
package com.google.android.gms.tapandpay.issuer

/**
 * These are plain classes, while the play-services request and token types are Parcelable, so
 * these cannot be put into an Intent or Bundle.
 */
class IsTokenizedRequest private constructor(val identifier: String, val network: Int, val tokenServiceProvider: Int) {
    class Builder {
        private var identifier = ""
        private var network = 0
        private var tokenServiceProvider = 0

        fun setIdentifier(identifier: String) = apply { this.identifier = identifier }
        fun setNetwork(network: Int) = apply { this.network = network }
        fun setTokenServiceProvider(tokenServiceProvider: Int) = apply { this.tokenServiceProvider = tokenServiceProvider }
        fun build() = IsTokenizedRequest(identifier, network, tokenServiceProvider)
    }
}

class UserAddress private constructor(
    val name: String?, val address1: String?, val address2: String?, val locality: String?,
    val administrativeArea: String?, val countryCode: String?, val postalCode: String?, val phoneNumber: String?,
) {
    class Builder internal constructor() {
        private var name: String? = null
        private var address1: String? = null
        private var address2: String? = null
        private var locality: String? = null
        private var administrativeArea: String? = null
        private var countryCode: String? = null
        private var postalCode: String? = null
        private var phoneNumber: String? = null

        fun setName(name: String) = apply { this.name = name }
        fun setAddress1(address1: String) = apply { this.address1 = address1 }
        fun setAddress2(address2: String) = apply { this.address2 = address2 }
        fun setLocality(locality: String) = apply { this.locality = locality }
        fun setAdministrativeArea(administrativeArea: String) = apply { this.administrativeArea = administrativeArea }
        fun setCountryCode(countryCode: String) = apply { this.countryCode = countryCode }
        fun setPostalCode(postalCode: String) = apply { this.postalCode = postalCode }
        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        fun build() = UserAddress(name, address1, address2, locality, administrativeArea, countryCode, postalCode, phoneNumber)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class PushTokenizeRequest private constructor(
    val opaquePaymentCard: ByteArray, val network: Int, val tokenServiceProvider: Int, val displayName: String,
    val lastDigits: String, val userAddress: UserAddress?,
) {
    class Builder {
        private var opaquePaymentCard = ByteArray(0)
        private var network = 0
        private var tokenServiceProvider = 0
        private var displayName = ""
        private var lastDigits = ""
        private var userAddress: UserAddress? = null

        fun setOpaquePaymentCard(opaquePaymentCard: ByteArray) = apply { this.opaquePaymentCard = opaquePaymentCard }
        fun setNetwork(network: Int) = apply { this.network = network }
        fun setTokenServiceProvider(tokenServiceProvider: Int) = apply { this.tokenServiceProvider = tokenServiceProvider }
        fun setDisplayName(displayName: String) = apply { this.displayName = displayName }
        fun setLastDigits(lastDigits: String) = apply { this.lastDigits = lastDigits }
        fun setUserAddress(userAddress: UserAddress) = apply { this.userAddress = userAddress }
        fun build() = PushTokenizeRequest(opaquePaymentCard, network, tokenServiceProvider, displayName, lastDigits, userAddress)
    }
}

data class TokenInfo(
    val issuerTokenId: String, val issuerName: String, val fpanLastFour: String, val tokenServiceProvider: Int,
    val network: Int, val tokenState: Int, val isDefaultToken: Boolean, val portfolioName: String,
)
