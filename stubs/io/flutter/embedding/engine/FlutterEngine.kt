// Stand-in for the Flutter engine (not served here): its Dart executor, and the localization channel with the
// localization plugin that answers it (string resources, and the platform-resolved locale).
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.systemchannels.LocalizationChannel
import io.flutter.plugin.localization.LocalizationPlugin

/**
 * Loads no native library and starts no Dart VM, both of which Flutter's constructor does.
 */
class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    // as the engine does for Dart's platform-resolved locale: each supported tag parsed by the plugin, then resolved
    val localizationChannel = LocalizationChannel(dartExecutor) { tags -> localizationPlugin.resolveNativeLocale(tags.map(LocalizationPlugin::localeFromString)) }
    val localizationPlugin: LocalizationPlugin = LocalizationPlugin(context, localizationChannel)
}
