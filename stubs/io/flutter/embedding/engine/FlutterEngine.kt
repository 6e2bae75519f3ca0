// Stand-in for the Flutter engine (not served here): its Dart executor, and the localization channel with the
// localization plugin that answers it.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.systemchannels.LocalizationChannel
import io.flutter.plugin.localization.a_2

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val localizationChannel = LocalizationChannel(dartExecutor)
    val localizationPlugin = a_2(context, localizationChannel)
}
