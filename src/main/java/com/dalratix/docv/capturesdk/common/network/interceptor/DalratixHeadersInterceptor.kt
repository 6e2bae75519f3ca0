/*
 * Stamps each outgoing request with fixed JSON content-type, user-agent and client-identity
 * headers, then builds it through New Relic's OkHttp3 instrumentation before passing it down the
 * chain.
 */
package com.dalratix.docv.capturesdk.common.network.interceptor

import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import okhttp3.Interceptor
import okhttp3.Response

class DalratixHeadersInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any existing value of that name, so these override headers set by the
        // caller rather than duplicating them.
        val builder = chain.request().newBuilder()
            .header(HEADER_CONTENT_TYPE, "application/json; charset=UTF-8")
            .header(HEADER_USER_AGENT, "ExampleSdk Android $SDK_VERSION")
            .header(HEADER_DALRATIX_CLIENT_NAME, "native_android")
            .header(HEADER_DALRATIX_CLIENT_VERSION, SDK_VERSION)
        // Built through New Relic so the request is instrumented
        val request = OkHttp3Instrumentation.build(builder)
        return chain.proceed(request)
    }

    companion object {
        /**
         * OkHttp matches header names case-insensitively, so this lowercase name still replaces a
         * caller's "Content-Type".
         */
        private const val HEADER_CONTENT_TYPE = "content-type"
        private const val HEADER_USER_AGENT = "User-Agent"
        private const val HEADER_DALRATIX_CLIENT_NAME = "X-Dalratix-Client-Name"
        private const val HEADER_DALRATIX_CLIENT_VERSION = "X-Dalratix-Client-Version"

        /**
         * Feeds both User-Agent and X-Dalratix-Client-Version, so the two stay in step.
         */
        private const val SDK_VERSION = "4.3.0"
    }
}
