package io.telrovio.sdk.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import io.telrovio.sdk.Logger
import io.telrovio.sdk.callback.BundleCallback
import io.telrovio.sdk.callback.SessionCallback
import io.telrovio.sdk.config.DefaultSdkConfig
import io.telrovio.sdk.config.SdkConfig
import io.telrovio.sdk.internal.TelrovioCore
import io.telrovio.sdk.internal.SessionController
import io.telrovio.sdk.internal.SessionStats
import io.telrovio.sdk.internal.input.TextMaskerFactory
import io.telrovio.sdk.internal.session.Session
import io.telrovio.sdk.internal.session.SessionManagerFactory
import io.telrovio.sdk.internal.session.SessionListener
import io.telrovio.sdk.model.Session as SessionModel
import java.util.UUID

/**
 * Base class for the Telrovio SDK.
 *
 * This class provides shared functionality and utilities that can be reused
 * across different implementations of the Telrovio SDK.
 *
 */
open class TelrovioBase {

  /**
   * This is set only at the end of attachToApplication, so startSession and endSession fail until
   * every lateinit field is assigned.
   */
  private var initialized: Boolean = false
  private var internalSdk: SessionController? = null
  private var callback: SessionCallback? = null
  private lateinit var sessionManagerFactory: SessionManagerFactory
  private lateinit var textMaskerFactory: TextMaskerFactory
  private lateinit var callingHandler: Handler
  private lateinit var sdkConfig: SdkConfig
  private val sessionStats = SessionStats()

  // This instance of SessionTracker allows the SDK to be notified of any session-related events
  // that occur within it, such as session start, session stop, and error events. It uses a Handler
  // to ensure that the client is notified on a specified handler thread.
  private val sessionTracker = SessionTracker()

  /**
   * activeSessionCount changes on the notifying thread. sessionStats is read and changed only
   * inside callingHandler posts, so journey state lives on the handler's thread.
   */
  private inner class SessionTracker : SessionListener {

    // Tracks the number of active sessions currently in progress.
    private var activeSessionCount = 0
      /**
       * Called when a session starts.
       * It increments the active session count and checks whether the session's journey ID matches the current one.
       * If so, it updates journey state, including grace session logic for sessions with a fixed duration.
       */
      override fun onSessionStarted(session: Session) {
        // This is counted immediately, not posted, so the stopProducers decision in onSessionStopped does
        // not wait on the handler queue.
        activeSessionCount++
        callingHandler.post {
          // Sessions from another journey still reach the client callback but leave the journey
          // stats untouched.
          if (session.journeyId == sessionStats.journeyId) {
            sessionStats.activeSessions++
            when (session.duration) {
              -1L -> {
                sessionStats.ongoingSessions++
              }

              else -> {
                val startTime = session.startTime
                // A zero start time is only reported; the grace window is still computed from it.
                if (startTime == 0L) {
                  reportNonFatal(IllegalStateException("Session start time should not be 0L"))
                }
                // Grace session logic: a new session within the grace period is considered part of the
                // current journey.
                val graceSessionEndTime =
                  startTime + session.duration + GRACE_SESSION_DURATION
                // While sessions are starting, the grace end only moves forward, so a shorter
                // session cannot shrink the window.
                if (graceSessionEndTime > sessionStats.graceEndTime)
                  sessionStats.graceEndTime = graceSessionEndTime
              }
            }
          }
          callback?.onSessionStarted(session)
        }
      }

      /**
       * Called when a session stops.
       * It decrements the active session count and stops the producers if there are
       * no remaining active sessions. If the session belongs to the current journey,
       * it updates journey-related state based on session duration and other journey criteria.
       * When active sessions reach zero, a grace period is applied for session continuity.
       */
      override fun onSessionStopped(session: Session) {
        // stopProducers() runs only when the last active session stops. The counter is not clamped, so an
        // unmatched stop makes it negative.
        if (--activeSessionCount == 0) {
          internalSdk?.stopProducers()
        }
        callingHandler.post {
          if (session.journeyId == sessionStats.journeyId) {
            sessionStats.activeSessions--
            if (session.duration == -1L) {
              sessionStats.ongoingSessions--
            }
            // When the journey's last active session stops, the grace end is overwritten with that
            // session's end plus 15 minutes, even if an earlier start had set it later.
            if (sessionStats.activeSessions == 0) {
              val endTime = session.endTime
              if (endTime == 0L) {
                reportNonFatal(IllegalStateException("Session end time should not be 0L"))
              }
              sessionStats.graceEndTime = endTime + GRACE_SESSION_DURATION
            }
          }
          callback?.onSessionStopped(session)
        }
      }

      override fun onError(exception: Exception) {
        postError(exception)
      }

      // This returns null when no client callback is registered.
      override fun onTargetElement(targetElementId: String, view: View): Map<String, String>? =
        callback?.onTargetElement(targetElementId, view)
    }

  /**
   * Provides a helper method to post an error to the application.
   */
  private fun postError(exception: Exception) {
    // Errors are delivered on the calling handler's thread and dropped when no callback is set.
    callingHandler.post { callback?.onError(exception) }
  }

  private fun checkInitialized() {
    check(initialized) { "Initialization not complete, check the TelrovioCallback for errors." }
  }

  fun initialize(
    context: Context,
    sdkConfig: SdkConfig,
    sessionManagerFactory: SessionManagerFactory,
    textMaskerFactory: TextMaskerFactory,
    telrovioCallback: BundleCallback?
  ) {
    // Repeat calls are ignored, so the config, factories and callback from the first call stay in
    // effect.
    if (initialized) {
      Logger.debug("TelrovioBase", "SDK already initialized! initialize() called multiple times.")
      return
    }
    this.sdkConfig = sdkConfig
    this.sessionManagerFactory = sessionManagerFactory
    this.textMaskerFactory = textMaskerFactory
    val telrovioInternal =
      TelrovioCore(context, sdkConfig, sessionManagerFactory, textMaskerFactory, sessionTracker)
    attachToApplication(
      context = context,
      telrovioCallback = telrovioCallback,
      callingHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper()),
      telrovioInternal = telrovioInternal,
    )
  }

  /**
   * Attaches the Telrovio SDK to the application lifecycle and sets up necessary components.
   *
   * This method registers lifecycle callbacks to monitor the application's state changes
   * when the application context is an [Application], stores the internal Telrovio SDK,
   * and updates the initialization status flag.
   *
   * @param context The context used to register lifecycle callbacks.
   * @param telrovioCallback The callback for Telrovio SDK lifecycle events.
   * @param callingHandler The handler used to manage thread-based callbacks.
   * @param telrovioInternal The internal Telrovio SDK instance.
   */
  private fun attachToApplication(
    context: Context,
    telrovioCallback: SessionCallback?,
    callingHandler: Handler,
    telrovioInternal: SessionController,
  ) {
    this.callback = telrovioCallback
    this.callingHandler = callingHandler
    this.internalSdk = telrovioInternal
    // Activity lifecycle tracking happens only when the application context is an Application.
    val app: Application? = context.applicationContext as? Application
    app?.registerActivityLifecycleCallbacks(
      ActivityLifecycleTracker(
        context as? Activity
      )
    )

    initialized = true
  }

  /**
   * Starts a new session with the specified parameters.
   *
   * This method initiates a session by delegating the request to the SDK instance.
   * If no journeyId is specified, a new journey is started when there are no ongoing sessions
   * and the grace period of the current journey has elapsed. Otherwise, the current journey is used.
   *
   * @param duration The duration of the session, in milliseconds.
   * @param sessionConfig An optional configuration for the session.
   * @param labels An optional list of labels to associate with the session for
   *        identification or categorization.
   * @param journeyId An optional unique identifier for the journey to which the
   *        session belongs. If null, a new journey ID will be generated if conditions are met.
   *
   * @return The object that represents the newly started session.
   *
   * @throws IllegalStateException If the SDK is not initialized.
   */
  fun startSession(
    duration: Long,
    sessionConfig: DefaultSdkConfig? = null,
    labels: List<String>? = null,
    journeyId: String? = null,
  ): SessionModel {
    checkInitialized()
    val sdk = internalSdk!!

    // If no journeyId is supplied, generate a new one or resume the current one based on ongoing sessions and grace
    // session criteria
    var jId = journeyId
    if (jId == null) {
      // A new journey starts only with no manual sessions ongoing, a grace end already set, and
      // uptime past that grace end. While the grace end is 0, the current journey continues.
      if (sessionStats.ongoingSessions == 0 && sessionStats.graceEndTime != 0L &&
        SystemClock.uptimeMillis() > sessionStats.graceEndTime
      ) {
        // If there are no ongoing sessions and grace session duration has elapsed, start a new journey
        sessionStats.journeyId = UUID.randomUUID().toString()
        // Counters reset with the new id, because stop events from the old journey fail the
        // journeyId match and would never decrement them.
        sessionStats.graceEndTime = 0L
        sessionStats.activeSessions = 0
        sessionStats.ongoingSessions = 0
      }
      // An explicit journeyId skips this logic and leaves sessionStats unchanged.
      jId = sessionStats.journeyId
    }
    return sdk.startSession(duration, sessionConfig, labels, jId)
  }

  /**
   * Stops current session.
   */
  fun endSession() {
    checkInitialized()
    internalSdk!!.endSessions()
  }

  private inner class ActivityLifecycleTracker(activity: Activity?) :
    Application.ActivityLifecycleCallbacks {

    /**
     * This counts started activities. Stops caused by configuration changes are not subtracted, so
     * the matching restart is not added.
     */
    private var startedCount = 0
    private var changingConfigurations = false
    private var isBackgrounded = false
    /**
     * Activities are keyed by hashCode so a repeated start or an untracked stop is ignored.
     */
    private val startedActivities: MutableSet<Int> = LinkedHashSet()

    init {
      if (activity != null) {
        onActivityStarted(activity)
      }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
      Logger.debug("TelrovioBase", "onActivityCreated $activity")
      // This rebuilds the core after onActivityDestroyed dropped it, but only while no activity is
      // counted as started.
      if (startedCount <= 0 && internalSdk == null) {
        internalSdk = TelrovioCore(
          context = activity.applicationContext,
          sdkConfig = sdkConfig,
          sessionManagerFactory = sessionManagerFactory,
          textMaskerFactory = textMaskerFactory,
          telrovioInternalCallback = sessionTracker
        )
      }
    }

    override fun onActivityStarted(activity: Activity) {
      Logger.debug("TelrovioBase", "onActivityStarted $activity")
      if (startedActivities.contains(activity.hashCode())) {
        return  // don't track the same activity twice
      }
      startedActivities.add(activity.hashCode())
      // The flag comes from the last stopped activity, so an activity recreated after a
      // configuration change is not counted twice.
      val isChangingConfigurations = changingConfigurations
      if (!isChangingConfigurations) {
        ++startedCount
      }

      // This runs when an activity starts after every tracked activity had stopped.
      if (startedCount <= 1 && isBackgrounded) { // isBackgrounded is set once all tracked activities have stopped
        internalSdk?.onForeground()
        isBackgrounded = false
      }
      internalSdk?.onActivityStarted(activity, isChangingConfigurations)
    }

    override fun onActivityResumed(activity: Activity) {
      Logger.debug("TelrovioBase", "onActivityResumed $activity")
    }

    override fun onActivityPaused(activity: Activity) {
      Logger.debug("TelrovioBase", "onActivityPaused $activity")
    }

    override fun onActivityStopped(activity: Activity) {
      Logger.debug("TelrovioBase", "onActivityStopped $activity")
      if (!startedActivities.contains(activity.hashCode())) {
        return  // ignore activities that are not tracked
      }

      // This is kept for the next onActivityStarted, which decides whether that start is a
      // recreation.
      changingConfigurations = activity.isChangingConfigurations
      startedActivities.remove(activity.hashCode())
      if (!changingConfigurations) {
        --startedCount
      }
      // Once the last counted activity stops, the core is released and the app is marked
      // backgrounded.
      if (startedCount <= 0) {
        internalSdk?.onBackground()
        isBackgrounded = true
      }
      internalSdk?.onActivityStopped(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
      Logger.debug("TelrovioBase", "onActivityDestroyed $activity")
      // A destroy with no started activities shuts down and drops the core. The next onActivityCreated
      // builds a new one.
      if (startedCount <= 0) {
        internalSdk?.shutdown()
        internalSdk = null
      }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
      // Required by the interface but unused.
    }
  }

  companion object {

    /**
     * 15 * 60 * 1000 = 900000 ms, that is, 15 minutes.
     */
    private const val GRACE_SESSION_DURATION: Long = 15 * 60 * 1000L // in msec

    // Non-fatal consistency failures are not reported; the exception is discarded.
    @Suppress("UNUSED_PARAMETER")
    private fun reportNonFatal(exception: Exception) {
    }
  }

}
