// Stand-in for the Flutter embedding's activity (not served here): a FragmentActivity that, on create, builds
// its FlutterEngine, lets the subclass configure it and sends the locales to Dart, as the real host does.
package io.flutter.embedding.android

import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * This extends FragmentActivity, while Flutter's FlutterActivity extends Activity; Flutter's
 * FragmentActivity host is FlutterFragmentActivity.
 */
open class FlutterActivity : FragmentActivity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
        engine.localizationPlugin.sendLocalesToFlutter(resources.configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        flutterEngine?.localizationPlugin?.sendLocalesToFlutter(newConfig)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
