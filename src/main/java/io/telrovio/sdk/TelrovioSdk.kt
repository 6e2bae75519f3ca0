package io.telrovio.sdk

import android.content.Context
import io.telrovio.sdk.base.TelrovioBase
import io.telrovio.sdk.callback.BundleCallback
import io.telrovio.sdk.config.SdkConfig
import io.telrovio.sdk.internal.input.IdentityTextMasker
import io.telrovio.sdk.internal.input.RandomTextMasker
import io.telrovio.sdk.internal.input.TextMasker
import io.telrovio.sdk.internal.input.TextMaskerFactory
import io.telrovio.sdk.internal.session.DefaultManagerFactory

/**
 * ##### Start TelrovioSdk
 * ```
 * TelrovioSdk.start(context, null, object : BundleCallback {
 *     override fun onSessionStarted(session: Session) {
 *         // session started
 *     }
 *
 *     override fun onSessionStopped(session: Session) {
 *         // session stopped
 *     }
 *
 *     override fun onError(exception: Exception) {
 *         // on error
 *     }
 *
 * })
 * ```
 *
 * ##### Start Session
 * ```
 * TelrovioSdk.startSession(
 *             duration = 30000, // enter duration in msec, -1 for manual session
 *             labels = listOf("label1", "label2")
 * )
 * ```
 *
 * ##### Stop Session for manual duration
 * ```
 * TelrovioSdk.endSession()
 * ```
 *
 **/
object TelrovioSdk: TelrovioBase() {

  private lateinit var coreSessionManagerFactory: DefaultManagerFactory

  /**
   * Starts a new SDK instance with the specified configuration and callback.
   *
   * ## Example Usage:
   *
   * The following example demonstrates how to use the start method
   * to begin a new SDK session with a custom configuration and a
   * callback for session events:
   *
   * ```
   * // Create an instance of your SDK configuration
   * val sdkConfig = SdkConfig()
   *
   * // Start the SDK with the configuration and a callback
   * TelrovioSdk.start(applicationContext, sdkConfig, object : BundleCallback {
   *     override fun onSessionStarted(session: Session) {
   *         // Handle the session start event
   *     }
   *
   *     override fun onSessionStopped(session: Session) {
   *         // Handle the session stop event
   *     }
   *
   *     override fun onError(exception: Exception) {
   *         // Handle any errors that occur during the session
   *     }
   * })
   * ```
   *
   * @param context The application context used to initialize the SDK.
   * @param sdkConfig The configuration for the SDK; if `null`, the default configuration will be used.
   * @param callback The callback to handle session-related events and errors.
   *
   *
   */
  fun start(context: Context, sdkConfig: SdkConfig?, callback: BundleCallback?) {
    // This is reassigned on every start call. initialize ignores repeat calls, so only the
    // factory and callback from the first call reach the core.
    coreSessionManagerFactory = DefaultManagerFactory(callback)
    // This receives the raw config, which may be null. A null config therefore leaves text masking
    // enabled.
    val textMaskerFactory = TextMaskerFactoryImpl(sdkConfig)
    // A null config is replaced by the default SdkConfig before initialization.
    initialize(context, sdkConfig ?: SdkConfig(), coreSessionManagerFactory, textMaskerFactory, callback)
  }

  /**
   * Each createTextMasker call returns a fresh masker instance.
   */
  private class TextMaskerFactoryImpl(private val sdkConfig: SdkConfig?) : TextMaskerFactory {
    override fun createTextMasker(): TextMasker {
      // Masking is turned off only when disableTextMasking is explicitly true. A null config or a
      // false flag gives RandomTextMasker.
      return if (sdkConfig?.disableTextMasking == true) IdentityTextMasker() else RandomTextMasker()
    }
  }
}
