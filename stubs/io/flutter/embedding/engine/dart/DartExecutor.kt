// Stand-in for the Flutter engine's Dart executor (not served here): no Dart VM runs; its messenger is the
// platform's end of an in-process pair, and whoever plays the Dart program talks through dartMessenger.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.InProcessMessenger

class DartExecutor {
    private val platform = InProcessMessenger.pair()

    val binaryMessenger: BinaryMessenger get() = platform

    /**
     * Has no match in Flutter's DartExecutor: it is the end that plays the Dart program.
     */
    val dartMessenger: BinaryMessenger get() = platform.other
}
