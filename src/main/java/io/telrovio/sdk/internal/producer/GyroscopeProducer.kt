/*
 * Maps gyroscope readings to Gyroscope messages; SensorProducer handles registration and sends
 * each result under the GYROSCOPE id.
 */
package io.telrovio.sdk.internal.producer

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import io.telrovio.models.v2.Gyroscope
import io.telrovio.sdk.config.SensorType
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher

internal class GyroscopeProducer(
    context: Context,
    dispatcher: MessageDispatcher,
    sampleRate: Int
) : SensorProducer(
    context, dispatcher, SensorType.GYROSCOPE, listOf(Sensor.TYPE_GYROSCOPE),
    sampleRate, producerId = SessionDispatcher.GYROSCOPE
) {
    override fun mapEvent(event: SensorEvent) = Gyroscope(
        determinedAt = event.timestamp / 1_000_000,
        x = event.values[0].toDouble(), y = event.values[1].toDouble(), z = event.values[2].toDouble()
    )
}
