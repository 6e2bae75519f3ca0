// Stand-in for the Flutter engine's localization channel (not served here): Dart asks for a string resource
// ("Localization.getStringResource" with a map of "key" and optional "locale") and for the platform-resolved
// locale ("Localization.computePlatformResolvedLocale" with the supported locales' tags, answered with the
// resolved locale's language tag, as the engine asks its resolver), and the platform sends its locales
// ("setLocale" with their language tags).
package io.flutter.embedding.engine.systemchannels

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import java.util.Locale

class LocalizationChannel(dartExecutor: DartExecutor, resolveLocale: (List<String>) -> Locale?) {
    interface LocalizationMessageHandler {
        fun getStringResource(key: String, locale: String?): String?
    }

    private val channel = MethodChannel(dartExecutor.binaryMessenger, "flutter/localization")
    private var handler: LocalizationMessageHandler? = null

    init {
        channel.setMethodCallHandler { call, result ->
            val current = handler
            // Flutter's channel answers only getStringResource; its engine asks for the resolved
            // locale through JNI, not over this channel.
            if (call.method == "Localization.computePlatformResolvedLocale") {
                result.success(resolveLocale((call.arguments as List<*>).map { it as String })?.toLanguageTag())
            } else if (current == null || call.method != "Localization.getStringResource") {
                result.notImplemented()
            } else {
                val arguments = call.arguments as Map<*, *>
                result.success(current.getStringResource(arguments["key"] as String, arguments["locale"] as String?))
            }
        }
    }

    fun setLocalizationMessageHandler(handler: LocalizationMessageHandler?) {
        this.handler = handler
    }

    fun sendLocales(locales: List<Locale>) {
        // Sends one language tag per locale, whereas Flutter's channel sends four strings per
        // locale: language, country, script and variant.
        channel.invokeMethod("setLocale", locales.map { it.toLanguageTag() })
    }
}
