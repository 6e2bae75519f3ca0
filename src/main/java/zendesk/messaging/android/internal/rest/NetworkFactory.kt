/*
 * Builds Moshi, its Retrofit converter, an OkHttp client with the header interceptor, and the
 * Retrofit instance, each from the one before, so callers wire them in that order.
 */
package zendesk.messaging.android.internal.rest

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the pieces of the messaging REST client.
 */
internal class NetworkFactory {

    /**
     * KotlinJsonAdapterFactory lets Moshi read Kotlin classes by reflection, including default
     * parameter values.
     */
    fun createMoshi(): Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    fun createMoshiConverterFactory(moshi: Moshi): MoshiConverterFactory = MoshiConverterFactory.create(moshi)

    /** Every request of the client carries [headerFactory]'s headers. */
    fun createOkHttpClient(headerFactory: HeaderFactory): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(headerFactory).build()

    /**
     * Retrofit requires baseUrl to end in a slash.
     */
    fun createRetrofit(baseUrl: String, okHttpClient: OkHttpClient, converterFactory: MoshiConverterFactory): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(converterFactory)
            .build()
}
