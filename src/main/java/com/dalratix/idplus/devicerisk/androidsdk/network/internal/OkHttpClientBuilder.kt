/*
 * Assembles the SDK's OkHttpClient with the header interceptor, 50-second connect, write and read
 * timeouts, and certificate pinning only when enableSslPinning is true.
 */
package com.dalratix.idplus.devicerisk.androidsdk.network.internal

import com.dalratix.idplus.devicerisk.androidsdk.network.interceptor.CustomInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal class OkHttpClientBuilder(var enableSslPinning: Boolean = false) {

    fun build(): OkHttpClient {
        val clientBuilder = OkHttpClient.Builder()

        clientBuilder.addInterceptor(CustomInterceptor())

        with(clientBuilder) {
            connectTimeout(50L, TimeUnit.SECONDS)
            writeTimeout(50L, TimeUnit.SECONDS)
            readTimeout(50L, TimeUnit.SECONDS)
            // The flag is read only here, so changing enableSslPinning after build() leaves
            // clients already built unaffected.
            if (enableSslPinning) certificatePinner(CertPinnerBuilder.build())
        }

        return clientBuilder.build()
    }
}
