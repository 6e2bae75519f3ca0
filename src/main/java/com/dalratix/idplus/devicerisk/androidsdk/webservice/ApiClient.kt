/*
 * Builds Retrofit instances for two backends. A Mixpanel client is created once, when the object
 * is constructed. getRetrofitUploadData builds a fresh certificate-pinned client for a
 * caller-supplied base URL and records that URL. The endpoint getter reads the recorded URL, so
 * getRetrofitUploadData must run first.
 */
package com.dalratix.idplus.devicerisk.androidsdk.webservice

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dalratix.idplus.devicerisk.androidsdk.Constants
import com.dalratix.idplus.devicerisk.androidsdk.network.internal.OkHttpClientBuilder
import com.dalratix.idplus.devicerisk.androidsdk.network.transport.MixPanelApiService
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

internal class ApiClient {
    /**
     * Only getRetrofitUploadData sets this. Reading endpoint before that call throws a
     * NullPointerException because of the !! operator.
     */
    private var deviceRiskEndPoint: String? = null
    private val gsonConvertor: GsonConverterFactory = GsonConverterFactory.create()
    private val mixPanelRetrofit = Retrofit.Builder()
        .baseUrl("https://api.mixpanel.com/")
        .addConverterFactory(gsonConvertor)
        .client(OkHttpClientBuilder().build())
        .build()


    fun getRetrofitUploadData(deviceRiskUrl: String): Retrofit {
        deviceRiskEndPoint = deviceRiskUrl
        // All three pins apply to the same domain. OkHttp accepts a connection if any one of them
        // matches a certificate in the server's chain, so rotating one certificate does not break
        // uploads.
        val certificatePinner: CertificatePinner = CertificatePinner.Builder()
            .add(Constants.CERT_PIN_DOMAIN, Constants.CERT_PIN_DALRATIX)
            .add(Constants.CERT_PIN_DOMAIN, Constants.CERT_PIN_AMAZON_INTERMEDIATE)
            .add(Constants.CERT_PIN_DOMAIN, Constants.CERT_PIN_AMAZON_ROOT)
            .build()
        // Lenient parsing lets Gson accept loosely formed JSON responses, such as unquoted names,
        // instead of failing.
        val gson: Gson = GsonBuilder().setLenient().create()
        // A new OkHttpClient with 50-second connect, read and write timeouts is created on every
        // call, so calls do not share a connection pool.
        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(50, TimeUnit.SECONDS)
            .readTimeout(50, TimeUnit.SECONDS)
            .writeTimeout(50, TimeUnit.SECONDS)
            .certificatePinner(certificatePinner)
            .build()

        return Retrofit.Builder()
            .baseUrl(deviceRiskUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .build()
    }

    /**
     * Each access asks Retrofit to create a new service proxy, so callers may want to keep the
     * result.
     */
    val mixPanelApiService: MixPanelApiService
        get() = mixPanelRetrofit.create(
            MixPanelApiService::class.java
        )

    val endpoint: String
        get() = deviceRiskEndPoint!!
}
