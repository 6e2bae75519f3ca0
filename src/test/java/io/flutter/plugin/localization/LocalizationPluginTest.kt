/*
 * Tests the Flutter engine's localization plugin as it runs inside MainActivity, over the
 * flutter/localization channel. The engine comes from a fully set-up activity, and dart is a
 * channel on that engine's messenger. ask sends one method and returns its reply. An error or
 * notImplemented becomes an AssertionError, so only success replies reach the assertions. Other
 * tests call LocalizationPlugin's locale parsing and resolution directly.
 */
package io.flutter.plugin.localization

import com.quavalio.MainActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocalizationPluginTest {
    private val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!
    private val dart = MethodChannel(engine.dartExecutor.dartMessenger, "flutter/localization")

    /**
     * Builds the argument map for getStringResource from key and, optionally, locale pairs.
     */
    private fun ask(vararg arguments: Pair<String, String>) = ask("Localization.getStringResource", mapOf(*arguments))

    private fun ask(method: String, arguments: Any): Any? {
        // The reply stays "none" if no result comes back.
        var reply: Any? = "none"
        dart.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
            override fun notImplemented() = throw AssertionError("notImplemented")
        })
        return reply
    }

    @Test
    fun sendsTheLocalesOnStart() {
        val calls = mutableListOf<Pair<String, Any?>>()
        dart.setMethodCallHandler { call, result -> calls += call.method to call.arguments; result.success(null) }
        // At start the plugin sends setLocale with the device locales as language tags, here only
        // en-US.
        assertEquals(listOf("setLocale" to listOf("en-US")), calls)
    }

    @Test
    fun answersStringResources() {
        assertEquals("Quavalio", ask("key" to "app_name"))
        // Asking with a fr_FR locale still returns the same app_name.
        assertEquals("Quavalio", ask("key" to "app_name", "locale" to "fr_FR"))
        // An unknown key gives a null reply, not an error.
        assertNull(ask("key" to "no_such_string"))
    }

    @Test
    fun parsesLocaleTags() {
        // Underscores work as separators and the script subtag is kept.
        assertEquals("zh-Hant-TW", LocalizationPlugin.localeFromString("zh_Hant_TW").toLanguageTag())
        assertEquals(Locale("es", "419"), LocalizationPlugin.localeFromString("es-419"))
        assertEquals(Locale("en"), LocalizationPlugin.localeFromString("en"))
    }

    @Test
    fun resolvesTheBestSupportedLocale() {
        val plugin = engine.localizationPlugin
        // Traced results: US beats the earlier UK, a bare ENGLISH matches, with no match FRANCE,
        // the first entry, comes back, and an empty list gives null.
        assertEquals(Locale.US, plugin.resolveNativeLocale(listOf(Locale.FRANCE, Locale.UK, Locale.US)))
        assertEquals(Locale.ENGLISH, plugin.resolveNativeLocale(listOf(Locale.FRANCE, Locale.ENGLISH)))
        assertEquals(Locale.FRANCE, plugin.resolveNativeLocale(listOf(Locale.FRANCE, Locale.GERMANY)))
        assertNull(plugin.resolveNativeLocale(emptyList()))
    }

    @Test
    fun resolvesThePlatformLocaleForDart() {
        val method = "Localization.computePlatformResolvedLocale"
        // The Dart-facing method takes tags and answers a tag: fr-CA, en-GB, en-US gives en-US,
        // and fr-CA, de gives fr-CA.
        assertEquals("en-US", ask(method, listOf("fr-CA", "en-GB", "en-US")))
        assertEquals("fr-CA", ask(method, listOf("fr-CA", "de")))
    }
}
