package com.dalratix.idplus.devicerisk.androidsdk.agent

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.behavior.BaseApplication
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.Behavior
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorFlags
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorSession
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.MetricsData
import com.dalratix.idplus.devicerisk.androidsdk.logSDK
import io.telrovio.models.v2.d
import io.telrovio.models.v2.e
import io.telrovio.models.v2.i
import io.telrovio.models.v2.j
import io.telrovio.models.v2.l
import io.telrovio.models.v2.m
import io.telrovio.models.v2.r
import io.telrovio.sdk.c
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Collects the event lists from each bundle into one shared Behavior and tracks BehaviorSession
 * objects by the key that session.j() returns.
 */
class DeviceBehaviorTelrovioAgent : BaseApplication() {
    private var behaviorMetrics: Behavior = Behavior()
    private val sessionMap = mutableMapOf<String, BehaviorSession>()
    /**
     * Starts true, turns false when a session stops, and turns true again on each bundle.
     * getMetrics stops looping once it is false.
     */
    private var isActive: Boolean = true

    private val telrovioCoreCallback: io.telrovio.sdk.callback.a_2 =
        object : io.telrovio.sdk.callback.a_2 {
            override fun onTargetElement(targetId: String, view: View): Map<String, String?> {
                return super.onTargetElement(targetId, view)
            }

            override fun onError(ex: Exception) {
                logSDK("DalratixBehaviorSdk", "Error")
            }

            override fun onSessionStarted(session: io.telrovio.sdk.model.a_2) {
                logSDK("DalratixBehaviorSdk", "onSessionStarted")
            }

            override fun onSessionStopped(session: io.telrovio.sdk.model.a_2) {
                // Clearing the flag makes a running getMetrics flow exit at its next check, up to
                // one second later.
                isActive = false
                c.r()
                logSDK("DalratixBehaviorSdk", "onSessionStopped")
                // Uses the same j() key that initialize stored, so the entry for this session is
                // dropped.
                sessionMap.remove(session.j())
            }

            override fun onBundleCreated(
                session: io.telrovio.sdk.model.a_2,
                bundle: d
            ) {
                // Turning the flag back on does not restart a getMetrics flow that has already
                // finished; a new collector is needed.
                isActive = true
                validateData(bundle)
            }
        }

    private fun addClickEvent(clickData: List<e>) {
        clickData.let {
            if (it.isNotEmpty()) {
                for (click in it) {
                    val clickEvent = MetricsData().apply {
                        this.clientTime = click.a()
                        this.offset = MetricsData.CoOrdinates(
                            click.b()?.a(),
                            click.b()?.b()
                        )
                    }
                    // If sessionData, events or the list is null, the event is dropped but still
                    // logged.
                    behaviorMetrics.sessionData?.events?.clickEvents?.add(clickEvent)
                    logSDK("DalratixBehaviorSdk", clickEvent.toString())
                }
            }
        }
    }

    private fun addFocusChangeEvent(focusChangeData: List<i>) {
        focusChangeData.let {
            if (it.isNotEmpty()) {
                for (focus in it) {
                    val focusChangeEvent = MetricsData().apply {
                        this.type = "FOCUS"
                        this.clientTime = focus.a()
                    }
                    behaviorMetrics.sessionData?.events?.focusChangeEvents?.add(focusChangeEvent)
                    logSDK("DalratixBehaviorSdk", focusChangeEvent.toString())
                }
            }
        }
    }

    private fun addFormSubmitEvent(formSubmitEventData: List<j>) {
        formSubmitEventData.let {
            if (it.isNotEmpty()) {
                for (submitEvent in it) {
                    val formSubmitEvent = MetricsData().apply {
                        this.clientTime = submitEvent.a()
                    }
                    behaviorMetrics.sessionData?.events?.formSubmitEvents?.add(formSubmitEvent)
                    logSDK("DalratixBehaviorSdk", formSubmitEvent.toString())
                }
            }
        }
    }

    private fun addInputChangeEvent(inputChangeData: List<l>) {
        inputChangeData.let {
            if (it.isNotEmpty()) {
                for (inputChange in it) {
                    val inputEvent = MetricsData().apply {
                        this.clientTime = inputChange.b()
                        this.focus = inputChange.c()
                        this.action = inputChange.a().toString()
                    }
                    behaviorMetrics.sessionData?.events?.inputChangeEvents?.add(inputEvent)
                    logSDK("DalratixBehaviorSdk", inputEvent.toString())
                }
            }
        }
    }

    private fun addKeyPressEvent(keyPressData: List<m>) {
        keyPressData.let {
            if (it.isNotEmpty()) {
                for (keyPress in it) {
                    val keyPressEvent = MetricsData().apply {
                        this.clientTime = keyPress.a()
                        this.type = keyPress.c().toString()
                    }
                    behaviorMetrics.sessionData?.events?.keyPressEvents?.add(keyPressEvent)
                    logSDK("DalratixBehaviorSdk", keyPressEvent.toString())
                }
            }
        }
    }

    private fun addPointerEvent(pointerData: List<r>) {
        pointerData.let {
            if (it.isNotEmpty()) {
                for (pointer in it) {
                    val pointerEvent = MetricsData().apply {
                        this.type = pointer.d().toString()
                        this.pressure = pointer.c()
                        this.clientTime = pointer.a()
                        this.offset = MetricsData.CoOrdinates(
                            pointer.b()?.a(),
                            pointer.b()?.b()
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
    private fun validateData(bundle: d) {
        dalratixCoroutineScope.launch {
            addFocusChangeEvent(bundle.b())
            addClickEvent(bundle.a())
            addInputChangeEvent(bundle.d())
            addFormSubmitEvent(bundle.c())
            addKeyPressEvent(bundle.e())
            addPointerEvent(bundle.f())
            logSDK("DalratixBehaviorSdk", "All data Collected")
        }
    }

    /**
     * Lists are emptied in place, so the Behavior that getMetrics already emitted becomes empty
     * too. pageId is kept.
     */
    fun clearBehavior() {
        behaviorMetrics.sessionData?.let { sessionData ->
            sessionData.events?.pointerEvents?.clear()
            sessionData.events?.formSubmitEvents?.clear()
            sessionData.events?.focusChangeEvents?.clear()
            sessionData.events?.clickEvents?.clear()
            sessionData.events?.inputChangeEvents?.clear()
            sessionData.events?.keyPressEvents?.clear()
        }
    }

    // Emits the collected metrics once a second while the session is active.
    fun getMetrics(): Flow<Behavior> = flow {
        @Suppress("LoopWithTooManyJumpStatements")
        while (true) {
            if (!isActive) break
            // Emits the same Behavior instance each time, so collectors see later additions and
            // clears.
            emit(behaviorMetrics)
            delay(ONE_SECOND_IN_MILLIS)
        }
    }

    override fun initialize(mActivity: FragmentActivity, behaviorFlags: BehaviorFlags) {
        // Zero falls back to 1000 ms. Any other value, including a negative one, is passed through
        // as is.
        val interval =
            if (behaviorFlags.bbBundleGenerationInterval == 0L) ONE_SECOND_IN_MILLIS
            else behaviorFlags.bbBundleGenerationInterval
        val sdkConfig = io.telrovio.sdk.config.a_2(
            generationIntervalInMillis = interval
        )
        c.s(mActivity, sdkConfig, telrovioCoreCallback)

        // Each call gives a new pageId, which replaces the one in the shared Behavior.
        val pageId = UUID.randomUUID().toString()
        behaviorMetrics.pageId = pageId
        val session = BehaviorSession(pageId)
        // Makes the same c.r() call as the session-stop callback before c.q is asked for a new
        // session.
        stopBehavior()
        val telrovioSession = c.q(behaviorFlags.bbSessionDuration)
        // The key must match session.j() so that onSessionStopped can remove this entry.
        sessionMap[telrovioSession.j()] = session
    }

    fun stopBehavior() {
        c.r()
    }

    companion object {
        private const val ONE_SECOND_IN_MILLIS = 1000L
    }
}
