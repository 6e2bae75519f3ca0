/*
 * Maps linear-acceleration readings to the same Accelerometer model the plain accelerometer uses.
 * Only the LINEAR_ACCELEROMETER producer id tells the two streams apart downstream.
 */
package io.telrovio.sdk.internal.producer

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import io.telrovio.models.v2.Accelerometer
import io.telrovio.sdk.config.SensorType
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher

internal class LinearAccelerometerProducer(
    context: Context,
    dispatcher: MessageDispatcher,
    sampleRate: Int
) : SensorProducer(
    context, dispatcher, SensorType.LINEAR_ACCELEROMETER,
    listOf(Sensor.TYPE_LINEAR_ACCELERATION), sampleRate, producerId = SessionDispatcher.LINEAR_ACCELEROMETER
) {
    override fun mapEvent(event: SensorEvent) = Accelerometer(
        determinedAt = event.timestamp / 1_000_000,
        x = event.values[0].toDouble(), y = event.values[1].toDouble(), z = event.values[2].toDouble(),
    )
}
