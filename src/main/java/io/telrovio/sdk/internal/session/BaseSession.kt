/*
 * Collects sensor and interaction events for one recording session and hands them out in numbered
 * bundles. Events arrive through onEvent and are sorted by message code and payload type into one
 * EventBuffer per kind, where they wait in that buffer's incoming list. publishBundle swaps
 * incoming into outgoing, builds a Bundle2 from the outgoing lists and passes it to the session
 * callback. stop clears every buffer and records endTime. startRecording must run first: it sets
 * startTime and the active flag that isRecording and stop read, and for a bounded duration it
 * schedules an end message through the dispatcher.
 */
package io.telrovio.sdk.internal.session

import android.os.Bundle
import android.os.SystemClock
import io.telrovio.models.v2.Accelerometer
import io.telrovio.models.v2.AppLifeCycleEvent
import io.telrovio.models.v2.Bundle2
import io.telrovio.models.v2.Clock
import io.telrovio.models.v2.CustomEvent
import io.telrovio.models.v2.FocusChange
import io.telrovio.models.v2.Gyroscope
import io.telrovio.models.v2.InputChange
import io.telrovio.models.v2.KeyPress
import io.telrovio.models.v2.Magnetometer
import io.telrovio.models.v2.Orientation
import io.telrovio.models.v2.PermissionEvent
import io.telrovio.models.v2.PointerEvent
import io.telrovio.models.v2.ViewportSizeEvent
import io.telrovio.sdk.Logger
import io.telrovio.sdk.config.DefaultSdkConfig
import io.telrovio.sdk.config.SdkConfig
import io.telrovio.sdk.config.SensorType
import io.telrovio.sdk.internal.common.EventBuffer
import io.telrovio.sdk.internal.consumer.EventConsumer
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher
import io.telrovio.sdk.internal.dispatch.SensorTypeMapper
import io.telrovio.sdk.json.JsonPayload
import io.telrovio.sdk.model.SessionMetadata
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * duration is in uptime milliseconds, and -1 means no time limit; labels is copied into a private
 * mutable list, so later changes to the caller's list do not reach the session.
 */
public abstract class BaseSession(
    private val dispatcher: MessageDispatcher,
    override val duration: Long,
    sdkConfig: SdkConfig,
    sessionConfig: DefaultSdkConfig?,
    labels: List<String>?,
    override val journeyId: String,
    protected val sessionMetadata: SessionMetadata,
) : Session, EventConsumer {

    override var startTime: Long = 0
    override var endTime: Long = 0

    private val accelerometerEvents = EventBuffer<Accelerometer>()
    /**
     * Linear acceleration shares the Accelerometer type with accelerometerEvents, so only the
     * message code checked in onEvent keeps the two apart.
     */
    private val linearAccelerometerEvents = EventBuffer<Accelerometer>()
    private val pointerEvents = EventBuffer<PointerEvent>()
    private val inputChangeEvents = EventBuffer<InputChange>()
    private val keyPressEvents = EventBuffer<KeyPress>()
    private val focusChangeEvents = EventBuffer<FocusChange>()
    private val viewportSizeEvents = EventBuffer<ViewportSizeEvent>()
    private val appLifeCycleEvents = EventBuffer<AppLifeCycleEvent>()
    private val permissionEvents = EventBuffer<PermissionEvent>()
    private val customEvents = EventBuffer<CustomEvent>()
    private val gyroscopeEvents = EventBuffer<Gyroscope>()
    private val magnetometerEvents = EventBuffer<Magnetometer>()
    private val orientationEvents = EventBuffer<Orientation>()

    /**
     * Event keys already recorded this session, used by addCustomEvent and cleared on stop().
     */
    private val seenEventKeys = mutableSetOf<String>()

    private val labels = labels?.toMutableList() ?: mutableListOf()

    /**
     * Every buffer must be listed here, or publishBundle and stop skip it and its events are never
     * published or cleared.
     */
    private val buffers: List<EventBuffer<out JsonPayload>> = listOf(
        accelerometerEvents, linearAccelerometerEvents, pointerEvents, inputChangeEvents, keyPressEvents,
        focusChangeEvents, viewportSizeEvents, appLifeCycleEvents, permissionEvents, customEvents,
        gyroscopeEvents, magnetometerEvents, orientationEvents
    )

    private val onlineEventTypes: MutableSet<SensorType>
    private val messageCodes: List<Int>

    init {
        val eventTypesSet = mutableSetOf<SensorType>()
        var eventTypesOnlineSet = mutableSetOf<SensorType>()

        val tempDefaultEventTypes = emptyList<SensorType>()
        val tempNewEventTypes = mutableListOf<SensorType>()
        // Both temporary lists are empty as declared, so the first branch runs and every sensor
        // type in sdkConfig goes into both the subscribed set and the online set.
        if (tempNewEventTypes.isEmpty() && tempDefaultEventTypes.isEmpty()) {
            eventTypesSet.addAll(sdkConfig.sensorTypes)
            eventTypesOnlineSet.addAll(sdkConfig.sensorTypes)
        } else if (tempDefaultEventTypes.isNotEmpty() && tempNewEventTypes.isEmpty()) {
            eventTypesSet.addAll(tempDefaultEventTypes)
            eventTypesOnlineSet.addAll(tempDefaultEventTypes)
        } else {
            if (tempDefaultEventTypes.isEmpty() && tempNewEventTypes.isNotEmpty()) {
                eventTypesSet.addAll(tempNewEventTypes)
            } else {
                eventTypesSet.addAll(tempDefaultEventTypes + tempNewEventTypes)
                eventTypesOnlineSet.addAll(tempDefaultEventTypes)
            }
        }
        // add() subscribes the session to these message codes.
        onlineEventTypes = eventTypesOnlineSet
        // Each sensor type maps to one message code; getEvents returns this list and the session
        // manager registers the session as a consumer under each code, so a type left out here
        // never reaches onEvent.
        messageCodes = eventTypesSet.map { SensorTypeMapper.toMessageCode(it) }
    }

    /**
     * Generated once per instance; both getSessionId and id return it, and onEvent compares the
     * incoming consumer_id against it.
     */
    private val sessionUuid: String = UUID.randomUUID().toString()

    override fun getSessionId(): String = sessionUuid

    override fun getEvents(): List<Int> = messageCodes

    /**
     * Null until startRecording() first runs; isActive treats null and false alike.
     */
    private val active = AtomicReference<Boolean>(null)

    override val isActive: Boolean
        get() = active.get() == true

    override val id: String
        get() = sessionUuid

    /**
     * Clears every buffer without publishing, so any caller that needs the remaining events must
     * call publishBundle(true) first, as endSession does.
     */
    override fun stop() {
        if (isActive) {
            active.set(false)
        }
        seenEventKeys.clear()

        for (buffer in buffers) {
            buffer.outgoing.clear()
            buffer.incoming.clear()
        }

        var eventTime = SystemClock.uptimeMillis()
        // For a bounded session endTime is clamped to the scheduled end: with startTime 1000,
        // duration 5000 and a stop at uptime 7000, endTime becomes 6000; with duration -1 it is
        // the actual stop time.
        if (duration != -1L && eventTime >= startTime + duration) {
            eventTime = startTime + duration
        }

        endTime = eventTime
    }

    /**
     * A consumer_id in data addresses one session, and events carrying another session's id are
     * ignored; events with no data or no consumer_id reach every session subscribed to the code.
     */
    override fun onEvent(eventType: Int, msg: Any, data: Bundle?) {
        val targetId = data?.getString("consumer_id")
        if (data != null && targetId != null && targetId != sessionUuid) {
            return
        }
        when {
            // Message codes are checked before plain type matches. Accelerometer and CustomEvent
            // arrive under several codes, and the type alone would put them all in one buffer. A
            // CustomEvent under 13, 14 or 15 is deduplicated; under other codes it goes straight
            // to customEvents.
            eventType == SessionDispatcher.ACCELEROMETER && msg is Accelerometer ->
                accelerometerEvents.incoming.add(msg)
            eventType == SessionDispatcher.LINEAR_ACCELEROMETER && msg is Accelerometer ->
                linearAccelerometerEvents.incoming.add(msg)
            eventType == SessionDispatcher.INPUT_CHANGE && msg is CustomEvent ->
                addCustomEvent(msg)
             eventType == SessionDispatcher.FOCUS_CHANGE && msg is CustomEvent ->
                addCustomEvent(msg)
            eventType == SessionDispatcher.KEY_PRESS && msg is CustomEvent ->
                 addCustomEvent(msg)
            // From here on, payloads are routed by type alone; a type that matches no branch falls
            // to the empty else and is dropped.
            msg is PointerEvent ->
                pointerEvents.incoming.add(msg)
            msg is InputChange ->
                inputChangeEvents.incoming.add(msg)
            msg is KeyPress ->
                keyPressEvents.incoming.add(msg)
            msg is FocusChange ->
                focusChangeEvents.incoming.add(msg)
            msg is ViewportSizeEvent ->
                viewportSizeEvents.incoming.add(msg)
            msg is AppLifeCycleEvent ->
                appLifeCycleEvents.incoming.add(msg)
            msg is PermissionEvent ->
                permissionEvents.incoming.add(msg)
            msg is CustomEvent ->
                customEvents.incoming.add(msg)
            msg is Gyroscope ->
                gyroscopeEvents.incoming.add(msg)
            msg is Magnetometer ->
                magnetometerEvents.incoming.add(msg)
            msg is Orientation ->
                orientationEvents.incoming.add(msg)
            else -> {
            }
        }
    }

    // Custom events with a non-empty key are only recorded once per session
    private fun addCustomEvent(customEvent: CustomEvent) {
        val key = customEvent.eventKey
        // An empty key skips the duplicate check, so every event with an empty key is kept, while
        // a second event with key "x" is dropped until stop clears the set.
        if (key.isNotEmpty() && seenEventKeys.contains(key)) {
            return
        }
        seenEventKeys.add(key)
        customEvents.incoming.add(customEvent)
    }

    /**
     * shouldForcePublish marks the bundle as final and publishes it even when every buffer is
     * empty; otherwise an empty round returns before a bundle is built or an index is used.
     */
    override fun publishBundle(shouldForcePublish: Boolean) {
        for (buffer in buffers) {
            // Clearing outgoing first drops the events of the previous bundle, so after the swap
            // incoming starts empty and outgoing holds everything collected since the last call.
            buffer.outgoing.clear()

            // Swap the collected events into the outgoing buffer
            @Suppress("UNCHECKED_CAST")
            val swappable = buffer as EventBuffer<JsonPayload>
            val temp = swappable.outgoing
            swappable.outgoing = swappable.incoming
            swappable.incoming = temp
        }

        if (!shouldForcePublish) {
            if (buffers.all { it.outgoing.isEmpty() }) {
                Logger.debug("Session", "Buffers emtpy")
                return
            }
        }

        val clientTime = Clock(
            wallTimeMillis = System.currentTimeMillis(),
            timerMillis = SystemClock.uptimeMillis(),
            timerRealtimeMillis = SystemClock.elapsedRealtime(),
        )

        // Indexes start at 1 and rise by one for each bundle built, so the first bundle of a
        // session has index 1 and skipped empty rounds leave no gaps.
        val bundle = Bundle2(
            clientTime = clientTime,
            index = bundleCount++,
            isFinalBundle = shouldForcePublish,
            accelerometerData = accelerometerEvents.outgoing,
            linearAccelerometerData = linearAccelerometerEvents.outgoing,
            pointerData = pointerEvents.outgoing,
            inputChangeData = inputChangeEvents.outgoing,
            keyPressData = keyPressEvents.outgoing,
            focusChangeData = focusChangeEvents.outgoing,
            viewportSizeEvents = viewportSizeEvents.outgoing,
            appLifeCycleEvents = appLifeCycleEvents.outgoing,
            permissionEvents = permissionEvents.outgoing,
            customEvents = customEvents.outgoing,
            gyroscopeData = gyroscopeEvents.outgoing,
            magnetometerData = magnetometerEvents.outgoing,
            orientationData = orientationEvents.outgoing
        )

        // Only DefaultCallbackSession instances can get here; any other subclass throws
        // ClassCastException.
        val session = this as DefaultCallbackSession
        val callback = session.sessionCallback
        if (callback != null) {
            callback.onBundleCreated(session, bundle)
        }
    }

    private var bundleCount = 1

    /**
     * An unbounded active session is always recording. A bounded one stops counting as recording
     * once uptime reaches startTime + duration; while it still records, each call schedules
     * another end message for that time through the dispatcher.
     */
    override fun isRecording(): Boolean {
        if (isActive && duration == -1L)
            return true
        val endTime = startTime + duration
        if (!isActive || SystemClock.uptimeMillis() >= endTime) return false
        dispatcher.sendMessageAtTime(endTime, this)
        return true
    }

    /**
     * Only an inactive session starts, so repeated calls keep the first startTime; startTime is
     * set before the end message is scheduled because the end time is computed from it.
     */
    override fun startRecording() {
        if (!isActive) {
            startTime = SystemClock.uptimeMillis()
            if (duration != -1L)
                dispatcher.sendMessageAtTime(startTime + duration, this)
            active.set(true)
        }
    }
}
