/*
 * Checks that a Retrofit built from the messaging factories sends JSON bodies and fixed headers to
 * a MockWebServer and turns the reply back into an object, and that the screen-cache factory wraps
 * the Moshi it is given. Greeting and EchoService give a small body and one POST endpoint to send
 * it with.
 */
package zendesk.messaging.android.internal.rest

import com.squareup.moshi.Moshi
import javax.inject.Provider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import zendesk.messaging.android.internal.conversationscreen.cache.ConversationScreenCacheFactory

@RunWith(RobolectricTestRunner::class)
class MessagingRestTest {
    data class Greeting(val text: String, val count: Int)

    interface EchoService {
        @POST("v1/echo")
        fun echo(@Body greeting: Greeting): Call<Greeting>
    }

    @Test
    fun retrofitFromTheFactoriesSendsTheHeadersAndConvertsBodies() {
        // One reply is queued, enough for the single call.
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("""{"text":"hi back","count":2}""")) }
        val network = NetworkFactory()
        // The base URL is given as a function. Its "/api/" prefix joins with the relative
        // "v1/echo", which is checked as the request path.
        val retrofit = RetrofitFactory.create(
            network,
            { server.url("/api/").toString() },
            OkHttpClientFactory.create(network, RequestInterceptorFactory.create()),
            ConverterFactoryProvider.create(network, MoshiFactory.create(network)),
        ).get()

        // execute runs the call on this thread, so the request is recorded before takeRequest
        // reads it.
        val answer = retrofit.create(EchoService::class.java).echo(Greeting("hi", 1)).execute().body()
        val request = server.takeRequest()
        server.shutdown()

        assertEquals(Greeting("hi back", 2), answer)
        assertEquals("/api/v1/echo", request.path)
        // The body lists the fields in declaration order.
        assertEquals("""{"text":"hi","count":1}""", request.body.readUtf8())
        assertEquals("application/json", request.getHeader("Accept"))
        // Accept-Language comes from the default locale, and User-Agent only has to start with
        // "Android ".
        assertEquals(java.util.Locale.getDefault().toLanguageTag(), request.getHeader("Accept-Language"))
        assertEquals(true, request.getHeader("User-Agent")?.startsWith("Android "))
    }

    @Test
    fun screenCacheFactoryBuildsANewCacheAroundTheProvidedMoshi() {
        val moshi = Moshi.Builder().build()
        // The cache must keep the very Moshi instance the provider returns, and each get builds a
        // new cache.
        val factory = ConversationScreenCacheFactory.create(Provider { moshi })
        val cache = factory.get()
        assertSame(moshi, cache.moshi)
        assertNotSame(cache, factory.get())
    }
}
