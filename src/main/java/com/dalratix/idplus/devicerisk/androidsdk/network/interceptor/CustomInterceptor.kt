/*
 * Stamps every outgoing OkHttp request with three fixed headers and passes the rebuilt request on
 * down the chain.
 */
package com.dalratix.idplus.devicerisk.androidsdk.network.interceptor

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CustomInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // addHeader appends, so a same-named header already on the original request stays
        // alongside the new one.
        val builder: Request.Builder = originalRequest.newBuilder()
            .addHeader("content-type", "application/json; charset=UTF-8")
            .addHeader("User-Agent", "DalratixSdk Android")
            .addHeader("X-Dalratix-Client-Version", "3.0.0")

        val newRequest = builder.build()
        return chain.proceed(newRequest)
    }
}
