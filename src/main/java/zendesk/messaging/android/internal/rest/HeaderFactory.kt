/*
 * An OkHttp interceptor that adds Accept, language and device headers to every request before
 * passing it on.
 */
package zendesk.messaging.android.internal.rest

import android.os.Build
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the headers every messaging request carries.
 */
internal class HeaderFactory : Interceptor {

    /**
     * Built anew for each request, so Accept-Language follows the current default locale.
     */
    private fun headers(): Map<String, String> = mapOf(
        "Accept" to "application/json",
        "Accept-Language" to Locale.getDefault().toLanguageTag(),
        "User-Agent" to "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        // header() replaces any value the request already had under that name.
        headers().forEach { (name, value) -> request.header(name, value) }
        return chain.proceed(request.build())
    }
}
