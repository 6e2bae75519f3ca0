/*
 * Builds a certificate pinner with three pins for the single domain in Constants; a connection to
 * that domain passes when any certificate in its chain matches any pin.
 */
package com.dalratix.idplus.devicerisk.androidsdk.network.internal

import com.dalratix.idplus.devicerisk.androidsdk.Constants
import okhttp3.CertificatePinner

internal object CertPinnerBuilder {
    fun build(): CertificatePinner {
        return CertificatePinner.Builder()
            .add(Constants.CERT_PIN_DOMAIN, Constants.CERT_PIN_DALRATIX)
            .add(Constants.CERT_PIN_DOMAIN, Constants.CERT_PIN_AMAZON_INTERMEDIATE)
            .add(Constants.CERT_PIN_DOMAIN, Constants.CERT_PIN_AMAZON_ROOT)
            .build()
    }
}
