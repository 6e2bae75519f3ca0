/*
 * Turns behavior bundles from the Telrovio SDK into MetricsData entries grouped by event kind
 * inside one Behavior, and hands that Behavior out through a polling flow. initialize starts the
 * SDK with the callback object, tags the current Behavior with a fresh random pageId, ends any
 * running session, starts a new one and records it in sessionMap by the SDK session id. Each
 * onBundleCreated marks the agent active and schedules copying the bundle's event lists into
 * behaviorMetrics. onSessionStopped marks it inactive, which ends getMetrics, and drops the map
 * entry. clearBehavior swaps in a fresh Behavior between sends, so later appends and emissions go
 * to the new object.
 */
package com.dalratix.idplus.devicerisk.androidsdk.agent

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.behavior.BaseApplication
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.Behavior
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorFlags
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorSession
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.MetricsData
import com.dalratix.idplus.devicerisk.androidsdk.logSDK
import io.telrovio.models.v2.Bundle2
import io.telrovio.models.v2.Click
import io.telrovio.models.v2.FocusChange
import io.telrovio.models.v2.FormSubmitEvent
import io.telrovio.models.v2.InputChange
import io.telrovio.models.v2.KeyPress
import io.telrovio.models.v2.PointerEvent
import io.telrovio.sdk.TelrovioSdk
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Collects the event lists from each bundle into one shared Behavior and tracks BehaviorSession
 * objects by the key that session.id returns.
 */
class DeviceBehaviorTelrovioAgent : BaseApplication() {
    /**
     * clearBehavior replaces this object rather than emptying it. The add methods and getMetrics
     * read the field at the moment they run, so they act on whichever Behavior is current then.
     */
    private var behaviorMetrics: Behavior = Behavior()
    /**
     * Entries are added only in initialize and removed only in onSessionStopped, keyed by the SDK
     * session id rather than by pageId.
     */
    private val sessionMap = mutableMapOf<String, BehaviorSession>()
    /**
     * Starts true so getMetrics emits before the first bundle arrives. Each new bundle sets it
     * back to true, and a session stop sets it to false.
     */
    private var isActive: Boolean = true

    private val telrovioCoreCallback: io.telrovio.sdk.callback.BundleCallback =
        object : io.telrovio.sdk.callback.BundleCallback {
            // Defers to the interface's default implementation and adds no attributes of its own.
            override fun onTargetElement(targetElementId: String, view: View): Map<String, String>? {
                return super.onTargetElement(targetElementId, view)
            }

            // Only a fixed message is logged; the exception itself is neither recorded nor
            // rethrown.
            override fun onError(exception: Exception) {
                logSDK("DalratixBehaviorSdk", "Error")
            }

            override fun onSessionStarted(session: io.telrovio.sdk.model.Session) {
                logSDK("DalratixBehaviorSdk", "onSessionStarted")
            }

            override fun onSessionStopped(session: io.telrovio.sdk.model.Session) {
                // Clearing this flag makes a running getMetrics loop stop at its next check, after
                // its current one-second wait.
                isActive = false
                TelrovioSdk.endSession()
                logSDK("DalratixBehaviorSdk", "onSessionStopped")
                // Uses the same id key that initialize stored, so the entry for this session is
                // dropped.
                sessionMap.remove(session.id)
            }

            override fun onBundleCreated(
                session: io.telrovio.sdk.model.Session,
                bundle: Bundle2
            ) {
                // Reactivates the flag, but a getMetrics flow that has already left its loop stays
                // finished, so a new collection is needed.
                isActive = true
                addBundleEvents(bundle)
            }
        }

    /**
     * Each click keeps its time and offset, and a null position gives two null coordinates. An
     * entry is appended only when sessionData, events and clickEvents are all non-null; otherwise
     * it is dropped silently, though it is still logged.
     */
    private fun addClickEvent(clickData: List<Click>) {
        clickData.let {
            if (it.isNotEmpty()) {
                for (click in it) {
                    val clickEvent = MetricsData().apply {
                        this.clientTime = click.determinedAt
                        this.offset = MetricsData.CoOrdinates(
                            click.position?.dx,
                            click.position?.dy
                        )
                    }
                    behaviorMetrics.sessionData?.events?.clickEvents?.add(clickEvent)
                    logSDK("DalratixBehaviorSdk", clickEvent.toString())
                }
            }
        }
    }

    /**
     * Focus entries carry the fixed type "FOCUS" and the time only. As in every add method here, a
     * null anywhere along the sessionData chain drops the entry.
     */
    private fun addFocusChangeEvent(focusChangeData: List<FocusChange>) {
        focusChangeData.let {
            if (it.isNotEmpty()) {
                for (focus in it) {
                    val focusChangeEvent = MetricsData().apply {
                        this.type = "FOCUS"
                        this.clientTime = focus.determinedAt
                    }
                    behaviorMetrics.sessionData?.events?.focusChangeEvents?.add(focusChangeEvent)
                    logSDK("DalratixBehaviorSdk", focusChangeEvent.toString())
                }
            }
        }
    }

    /**
     * A form submission keeps only its time.
     */
    private fun addFormSubmitEvent(formSubmitEventData: List<FormSubmitEvent>) {
        formSubmitEventData.let {
            if (it.isNotEmpty()) {
                for (submitEvent in it) {
                    val formSubmitEvent = MetricsData().apply {
                        this.clientTime = submitEvent.determinedAt
                    }
                    behaviorMetrics.sessionData?.events?.formSubmitEvents?.add(formSubmitEvent)
                    logSDK("DalratixBehaviorSdk", formSubmitEvent.toString())
                }
            }
        }
    }

    /**
     * action is stored as the toString text of the SDK value.
     */
    private fun addInputChangeEvent(inputChangeData: List<InputChange>) {
        inputChangeData.let {
            if (it.isNotEmpty()) {
                for (inputChange in it) {
                    val inputEvent = MetricsData().apply {
                        this.clientTime = inputChange.determinedAt
                        this.focus = inputChange.focus
                        this.action = inputChange.action.toString()
                    }
                    behaviorMetrics.sessionData?.events?.inputChangeEvents?.add(inputEvent)
                    logSDK("DalratixBehaviorSdk", inputEvent.toString())
                }
            }
        }
    }

    /**
     * type is stored as the toString text of the key press type.
     */
    private fun addKeyPressEvent(keyPressData: List<KeyPress>) {
        keyPressData.let {
            if (it.isNotEmpty()) {
                for (keyPress in it) {
                    val keyPressEvent = MetricsData().apply {
                        this.clientTime = keyPress.determinedAt
                        this.type = keyPress.type.toString()
                    }
                    behaviorMetrics.sessionData?.events?.keyPressEvents?.add(keyPressEvent)
                    logSDK("DalratixBehaviorSdk", keyPressEvent.toString())
                }
            }
        }
    }

    /**
     * Pointer entries combine type text, pressure, time and offset, and a missing position gives
     * null coordinates.
     */
    private fun addPointerEvent(pointerData: List<PointerEvent>) {
        pointerData.let {
            if (it.isNotEmpty()) {
                for (pointer in it) {
                    val pointerEvent = MetricsData().apply {
                        this.type = pointer.type.toString()
                        this.pressure = pointer.pressure
                        this.clientTime = pointer.determined_at
                        this.offset = MetricsData.CoOrdinates(
                            pointer.position?.dx,
                            pointer.position?.dy
                        )
                    }
                    behaviorMetrics.sessionData?.events?.pointerEvents?.add(pointerEvent)
                    logSDK("DalratixBehaviorSdk", pointerEvent.toString())
                }
            }
        }
    }

    /**
     * Appending runs later on dalratixCoroutineScope, so the lists may not hold this bundle's events
     * yet when this method returns.
     */
    private fun addBundleEvents(bundle: Bundle2) {
        // All six lists are filled in this order within one coroutine. If clearBehavior runs
        // before the coroutine does, this bundle's events land in the new Behavior rather than the
        // one current when the bundle arrived.
        dalratixCoroutineScope.launch {
            addFocusChangeEvent(bundle.focusChangeData)
            addClickEvent(bundle.clickData)
            addInputChangeEvent(bundle.inputChangeData)
            addFormSubmitEvent(bundle.formSubmitEvents)
            addKeyPressEvent(bundle.keyPressData)
            addPointerEvent(bundle.pointerData)
            logSDK("DalratixBehaviorSdk", "All data Collected")
        }
    }

    /**
     * Starts a new Behavior with empty lists, so the one getMetrics already emitted keeps its
     * events while it is being sent. pageId is kept.
     */
    fun clearBehavior() {
        behaviorMetrics = Behavior(pageId = behaviorMetrics.pageId)
    }

    // Emits the collected metrics once a second while the session is active.
    fun getMetrics(): Flow<Behavior> = flow {
        @Suppress("LoopWithTooManyJumpStatements")
        while (true) {
            // The flag is checked before every emit, so a collection started after a session stop
            // emits nothing. Each emit passes the field's current reference, so the collector sees
            // later appends to that same object.
            if (!isActive) break
            emit(behaviorMetrics)
            delay(ONE_SECOND_IN_MILLIS)
        }
    }

    fun initialize(activity: FragmentActivity, behaviorFlags: BehaviorFlags) {
        // A zero interval is replaced by one second. Any other value goes to SdkConfig unchanged,
        // for example 5000 stays 5000.
        val interval =
            if (behaviorFlags.bbBundleGenerationInterval == 0L) ONE_SECOND_IN_MILLIS
            else behaviorFlags.bbBundleGenerationInterval
        val sdkConfig = io.telrovio.sdk.config.SdkConfig(
            bundleGenerationInterval = interval
        )
        // The callback is registered here, before the session below starts, so that session's
        // bundles and its stop reach it.
        TelrovioSdk.start(activity, sdkConfig, telrovioCoreCallback)

        val pageId = UUID.randomUUID().toString()
        // The pageId is written into the current Behavior. clearBehavior carries it forward, so
        // later Behaviors keep it until initialize runs again.
        behaviorMetrics.pageId = pageId
        val session = BehaviorSession(pageId)
        // Makes the same endSession call as the session-stop callback before a new session is
        // started.
        stopBehavior()
        // bbSessionDuration is passed straight through, and its unit is left to the SDK.
        val telrovioSession = TelrovioSdk.startSession(behaviorFlags.bbSessionDuration)
        // The key must match session.id so that onSessionStopped can remove this entry.
        sessionMap[telrovioSession.id] = session
    }

    fun stopBehavior() {
        // Also called from initialize before each new session is started.
        TelrovioSdk.endSession()
    }

    companion object {
        private const val ONE_SECOND_IN_MILLIS = 1000L
    }
}
