/*
 * When a consumer starts, sends one PermissionEvent for each entry in its events, each tagged with
 * the session id under consumer_id. Motion-sensor entries are reported DENIED when
 * SensorRatePolicy rejects the configured sample rate. This is the same check SensorProducer.start
 * uses before falling back to 200 Hz. All other entries are reported ALLOWED.
 */
package io.telrovio.sdk.internal.producer

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import io.telrovio.models.v2.PermissionEvent
import io.telrovio.models.v2.SensorType
import io.telrovio.sdk.internal.SensorRatePolicy
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher
import io.telrovio.sdk.internal.session.Session

internal class SensorPermissionProducer(
    private val context: Context,
    private val dispatcher: MessageDispatcher,
    private val sampleRate: Int
) : BaseProducer(18), ConsumerListener {

    override fun onConsumerStart(consumer: Session) {
        consumer.events.forEach { type ->
            val sensorType = when (type) {
                SessionDispatcher.INPUT_CHANGE -> SensorType.INPUT_CHANGE
                SessionDispatcher.KEY_PRESS -> SensorType.KEY_PRESS
                SessionDispatcher.TOUCH -> SensorType.POINTER
                SessionDispatcher.FOCUS_CHANGE -> SensorType.FOCUS_CHANGE
                SessionDispatcher.LINEAR_ACCELEROMETER -> SensorType.LINEAR_ACCELEROMETER
                SessionDispatcher.ORIENTATION -> SensorType.ORIENTATION
                SessionDispatcher.GYROSCOPE -> SensorType.GYROSCOPE
                SessionDispatcher.MAGNETOMETER -> SensorType.MAGNETOMETER
                SessionDispatcher.ACCELEROMETER -> SensorType.ACCELEROMETER
                else -> {
                    SensorType.UNKNOWN_SENSOR
                }
            }
            // Defaults to ALLOWED, and only the five motion types can become DENIED: KEY_PRESS or
            // UNKNOWN_SENSOR, for example, always stays ALLOWED.
            var permissionStatus = PermissionEvent.PermissionStatus.ALLOWED
            when (sensorType) {
                SensorType.LINEAR_ACCELEROMETER,
                SensorType.ACCELEROMETER,
                SensorType.GYROSCOPE,
                SensorType.MAGNETOMETER,
                SensorType.ORIENTATION -> {
                    if (!SensorRatePolicy.canUseSampling(context, sampleRate)) {
                        permissionStatus = PermissionEvent.PermissionStatus.DENIED
                    }
                }
                else -> Unit
            }

            val consumerId = consumer.sessionId
            val event = PermissionEvent(
                determined_at = SystemClock.elapsedRealtime(),
                sensor_type = sensorType,
                permission_status = permissionStatus,
            )
            val payload = Bundle()
            payload.putString("consumer_id", consumerId)
            // Unlike AppStateProducer and WindowMetricsProducer, no started check guards this
            // send.
            dispatcher.sendMessageWithPayload(producerId, event, payload)
        }
    }
}
