/*
 * Holds the pinned host name and three "sha256/"-prefixed base64 hashes, named for the leaf, an
 * intermediate and a root certificate of that host's chain.
 */
package com.dalratix.idplus.devicerisk.androidsdk

/**
 * Certificate pins for the code's own default ingestion host only; a host given in
 * DalratixSigmaDeviceConfig (such as the local stand-in) matches no pin and is not pinned. The
 * real certificates' hashes are not part of these sources, so these pins are placeholders that a
 * connection to the default host would fail.
 */
object Constants {
    const val CERT_PIN_DOMAIN = "device-risk.example"
    const val CERT_PIN_DALRATIX = "sha256/HtEPQ+D38iXQC9AC+Q7UU5FGZCvQjeXUzZo24Yfg3QY="
    const val CERT_PIN_AMAZON_INTERMEDIATE = "sha256/gn7K8IMg24lbQbtE6MeKj5K+xf++cNQGQoQ+q3A612M="
    const val CERT_PIN_AMAZON_ROOT = "sha256/lgIJw2XZX0YMXIifzGTvfMi/fT34ypIMynqmwCe1aj8="
}
