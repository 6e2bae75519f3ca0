/*
 * Coordinates sessions, event producers and window hooks, and passes activity and app lifecycle
 * changes on to them. The constructor connects one dispatch thread's looper to the session manager
 * and the SessionDispatcher, then builds the producer registry on that dispatcher. Both text-input
 * aggregators share the same input-change, key-press and focus-change producers. startSession
 * posts the new session and starts the producers its events name, plus types 16 to 19.
 * onBackground, onForeground, stopProducers and ProducerRemovalHandler all act on producerPool's
 * active set. onActivityStarted wraps the window callback so touch, key and focus events reach the
 * producers, and onActivityStopped puts the old callback back.
 */
package io.telrovio.sdk.internal

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.Window
import io.telrovio.models.v2.AppLifeCycleEvent
import io.telrovio.sdk.Logger
import io.telrovio.sdk.config.DefaultSdkConfig
import io.telrovio.sdk.config.SdkConfig
import io.telrovio.sdk.internal.consumer.ConsumerPool
import io.telrovio.sdk.internal.dispatch.DispatchThread
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher
import io.telrovio.sdk.internal.input.BaseTextInput
import io.telrovio.sdk.internal.input.ComposeTextInput
import io.telrovio.sdk.internal.input.DialogWindowCallbackInstaller
import io.telrovio.sdk.internal.input.TextMaskerFactory
import io.telrovio.sdk.internal.input.TypingAggregator
import io.telrovio.sdk.internal.producer.AppStateProducer
import io.telrovio.sdk.internal.producer.ConsumerListener
import io.telrovio.sdk.internal.producer.FocusChangeProducer
import io.telrovio.sdk.internal.producer.InputChangeProducer
import io.telrovio.sdk.internal.producer.KeyPressProducer
import io.telrovio.sdk.internal.producer.PointerProducer
import io.telrovio.sdk.internal.producer.ProducerRegistry
import io.telrovio.sdk.internal.producer.TargetElementProducer
import io.telrovio.sdk.internal.producer.WindowMetricsProducer
import io.telrovio.sdk.internal.session.Session
import io.telrovio.sdk.internal.session.SessionManagerFactory
import io.telrovio.sdk.internal.session.SessionListener
import io.telrovio.sdk.internal.session.SessionManager

/**
 * Default arguments build on one another in order. The dispatch thread is started before its
 * looper is read with !!, which throws if the looper is null. The producer registry must exist
 * before the aggregators cast its entries, and a producer of the wrong type makes those casts
 * throw ClassCastException.
 */
internal class TelrovioCore(
    context: Context,
    private val sdkConfig: SdkConfig,
    sessionManagerFactory: SessionManagerFactory,
    textMaskerFactory: TextMaskerFactory,
    private val telrovioInternalCallback: SessionListener,
    dispatchThread: DispatchThread = DispatchThread().also { it.startThread() },
    consumerPool: ConsumerPool = ConsumerPool(),
    val sessionManager: SessionManager = sessionManagerFactory.create(
        context,
        consumerPool,
        dispatchThread.looper!!,
        telrovioInternalCallback
    ),
    private val dispatcher: MessageDispatcher = SessionDispatcher(
        dispatchThread.looper!!,
        sdkConfig.bundleGenerationInterval,
        sessionManager
    ),
    val producerPool: ProducerRegistry = ProducerRegistry(
        context,
        dispatcher,
        sdkConfig,
        telrovioInternalCallback
    ),
    val typingAggregators: List<BaseTextInput> = listOf(
        TypingAggregator(
            context,
            textMaskerFactory,
            producerPool[SessionDispatcher.INPUT_CHANGE] as InputChangeProducer,
            producerPool[SessionDispatcher.KEY_PRESS] as KeyPressProducer,
            producerPool[SessionDispatcher.FOCUS_CHANGE] as FocusChangeProducer,
        ),
        ComposeTextInput(
            context,
            textMaskerFactory,
            producerPool[SessionDispatcher.INPUT_CHANGE] as InputChangeProducer,
            producerPool[SessionDispatcher.KEY_PRESS] as KeyPressProducer,
            producerPool[SessionDispatcher.FOCUS_CHANGE] as FocusChangeProducer,
        )
    )
) : SessionController {

    init {
        // The handler reads this instance's producerPool, so it is registered only after every
        // property has been initialized.
        consumerPool.setListener(ProducerRemovalHandler(this))
    }

    override fun onForeground() {
        Logger.debug("TelrovioInternal", "onResume()")
        // Restarts the producers that onBackground() stopped but left in the active set.
        for (producer in producerPool.activeProducers) {
            // No error handler is passed here, unlike in startSession, where failures are
            // forwarded to onError.
            producer.ensureStarted(null)
        }

        // Type 17 is used only if it is an AppStateProducer; the state is set before sendAppState
        // is called.
        val producer = producerPool[17]
        if (producer is AppStateProducer) {
            producer.appState = AppLifeCycleEvent.AppLifeCycleStatus.FOREGROUND
            producer.sendAppState(null)
        }

        dispatcher.sendMessage(SessionDispatcher.CLOSE)
    }


    override fun startSession(
        duration: Long,
        sessionConfig: DefaultSdkConfig?,
        labels: List<String>?,
        journeyId: String
    ): Session {

        // Failed checks throw IllegalStateException. Example: -5 and 0 fail, while -1 and 1 pass.
        check(duration != 0L && duration >= -1L) {
            "Duration must be either -1 or greater than 0"
        }

        // A journeyId of 65 characters fails; one of 64 characters passes.
        check(journeyId.length <= 64) {
            "Invalid Journey Id"
        }

        // The session gets both the global sdkConfig and the optional per-session config.
        val session = sessionManager.createSession(
            dispatcher,
            duration,
            sdkConfig,
            sessionConfig,
            labels,
            journeyId
        )

        // The session is posted to the dispatch thread first; producers are started afterwards on
        // the calling thread.
        dispatcher.sendMessageWithObject(
            SessionDispatcher.ADD_SESSION,
            session
        )

        // Restart the stopped consumers
        for (dispatchType in session.events) {
            // Only producers that are not yet started are started and added to the active set, so
            // a type another session already uses is not started twice. Types with no producer are
            // skipped.
            val producer = producerPool.producers[dispatchType]
            if (producer != null && !producer.started) {
                // Start failures are reported through the internal callback's onError.
                producer.ensureStarted { telrovioInternalCallback.onError(it) }
                producerPool.activeProducers.add(producer)
            }
        }

        // Start any always on producers
        val alwaysOnTypes = listOf(16, 17, 18, 19)
        for (dispatchType in alwaysOnTypes) {
            val producer = producerPool.producers[dispatchType]
            if (producer != null && !producer.started) {
                producer.ensureStarted { telrovioInternalCallback.onError(it) }
                producerPool.activeProducers.add(producer)
            }
        }

        // General lifecycle callback for the session start
        alwaysOnTypes.forEach {
            (producerPool[it] as? ConsumerListener)?.onConsumerStart(session)
        }

        // Clear the reported elements of the target element producers for the new session
        session.events.forEach { dispatchType ->
            when (dispatchType) {
                // Reported elements are cleared only for these three types, only when the session
                // requests them, and only if the producer is a TargetElementProducer.
                SessionDispatcher.INPUT_CHANGE, SessionDispatcher.FOCUS_CHANGE, SessionDispatcher.KEY_PRESS -> {
                    (producerPool[dispatchType] as? TargetElementProducer)?.reportedElements?.clear()
                }
                else -> Unit
            }
        }

        return session
    }


    override fun endSessions() {
        // This only posts a message; no producer is stopped here.
        dispatcher.sendMessage(SessionDispatcher.COMMIT_ALL_SESSIONS)
    }

    override fun onActivityStarted(activity: Activity, isChangingConfigurations: Boolean) {
        // Wrap the window callback once so touch, key and focus events reach the producers and aggregators
        val rootWindowCallback = activity.window.callback
        // If the callback is already an installer, this window was wrapped before, so it is not
        // wrapped a second time.
        if (rootWindowCallback !is DialogWindowCallbackInstaller) {
            val pointerProducer = producerPool[SessionDispatcher.TOUCH]
            // If TOUCH is missing or is not a PointerProducer, touchProducer is null and touch
            // events are ignored.
            val touchProducer = if (pointerProducer is PointerProducer) pointerProducer else null

            typingAggregators.forEach {
                // Each aggregator attaches to the first child of the content view; if that child
                // is missing or is not a ViewGroup, the aggregator is skipped.
                it.attach(activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
                    ?.getChildAt(0) as? ViewGroup ?: return@forEach)
            }

            // The same attach step, handed to the installer as onWindowChange so that other
            // windows can be attached.
            val attachToRoot: (Window) -> Unit = { window ->
                typingAggregators.forEach {
                    it.attach(window.decorView.findViewById<ViewGroup>(android.R.id.content)
                        ?.getChildAt(0) as? ViewGroup? ?: return@forEach)
                }
            }

            // Events are dropped while the touch producer is stopped, for example after
            // onBackground, and when the event is null.
            val handleTouchEvent: (MotionEvent?) -> Unit = { event ->
                if (touchProducer?.started == true && event != null) {
                    // One event can yield several tracked events; each is sent under the producer's
                    // id.
                    val trackedEvents = touchProducer.pointerTracker.convertEvents(event)
                    for (trackedEvent in trackedEvents) {
                        touchProducer.dispatcher.sendMessageWithObject(
                            touchProducer.producerId,
                            trackedEvent
                        )
                    }
                }
            }

            val handleKeyEvent: (KeyEvent?) -> Unit = { keyEvent ->
                typingAggregators.forEach {
                    // Every aggregator receives each key event, including a null one.
                    it.handleKeyEvent(keyEvent)
                }
            }

            // This handler only sets isFocused while it is false, and never clears it. isFocused
            // becomes true when hasFocus differs from the previous isActive. Example: isActive
            // false and hasFocus true gives isFocused true; isActive true and hasFocus true leaves
            // it false. isActive always takes the latest hasFocus.
            val handleFocusChangeEvent = { hasFocus: Boolean ->
                typingAggregators.forEach {
                    if (!it.isFocused) {
                        it.isFocused = hasFocus != it.isActive
                    }

                    it.isActive = hasFocus
                }
            }

            // The previous callback is passed in, and onActivityStopped restores the window's
            // callback from the installer's windowCallback.
            activity.window.callback = DialogWindowCallbackInstaller(
                activity,
                rootWindowCallback,
                onWindowChange = attachToRoot,
                handleTouchEvent,
                handleKeyEvent,
                handleFocusChangeEvent
            )
        }

        // Window metrics are sent again only when the activity was recreated by a configuration
        // change, such as a rotation.
        if (isChangingConfigurations) {
            val windowMetricsProducer = producerPool[16]
            if (windowMetricsProducer is WindowMetricsProducer) {
                // The producer's own context is passed in, with null as the second argument.
                windowMetricsProducer.sendWindowMetrics(windowMetricsProducer.context, null)
            }
        }
    }

    override fun shutdown() {
        Logger.debug("TelrovioInternal", "Shutting down")

        // Aggregators are reset before DESTROY is reported and the dispatcher is shut down.
        typingAggregators.forEach {
            it.reset()
        }

        // The DESTROY app state is sent before the DESTROY message is posted to the dispatcher.
        val producer = producerPool[17]
        if (producer is AppStateProducer) {
            producer.appState = AppLifeCycleEvent.AppLifeCycleStatus.DESTROY
            producer.sendAppState(null)
        }

        // Producers are not stopped here; stopProducers does that separately.
        dispatcher.sendMessage(SessionDispatcher.DESTROY)
    }

    // Unlike onBackground, this empties the active set, so onForeground restarts nothing until
    // startSession adds producers again.
    override fun stopProducers() {
        for (producer in producerPool.activeProducers) {
            // Only started producers are released, so one already stopped by onBackground is not
            // released a second time.
            if (producer.started) {
                producer.started = false
                producer.release()
            }
        }

        producerPool.activeProducers.clear()
    }

    override fun onBackground() {
        Logger.debug("TelrovioInternal", "onPause()")

        // The BACKGROUND state is sent while producers are still running, before they are
        // released.
        val producer = producerPool[17]
        if (producer is AppStateProducer) {
            producer.appState = AppLifeCycleEvent.AppLifeCycleStatus.BACKGROUND
            producer.sendAppState(null)
        }

        // Producers are stopped but kept in the active set, so onForeground() can restart the same ones.
        for (producer in producerPool.activeProducers) {
            if (producer.started) {
                producer.started = false
                producer.release()
            }
        }

        // FLUSH is posted last, after the app state has been sent and the producers released.
        dispatcher.sendMessage(SessionDispatcher.FLUSH)
    }

    override fun onActivityStopped(activity: Activity) {
        val rootWindowCallback = activity.window.callback
        // The window is unwrapped only if the installer is still its callback; if another callback
        // has since replaced it, nothing changes.
        if (rootWindowCallback is DialogWindowCallbackInstaller) {
            activity.window.callback = rootWindowCallback.windowCallback
        }
    }
}
