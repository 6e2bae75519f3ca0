/*
 * Maps magnetic-field readings to Magnetometer messages; SensorProducer registers the sensor and
 * sends each mapped result under the MAGNETOMETER id.
 */
package io.telrovio.sdk.internal.producer

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import io.telrovio.models.v2.Magnetometer
import io.telrovio.sdk.config.SensorType
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher

internal class MagnetometerProducer(
    context: Context,
    dispatcher: MessageDispatcher,
    sampleRate: Int
) : SensorProducer(
    context, dispatcher, SensorType.MAGNETOMETER, listOf(Sensor.TYPE_MAGNETIC_FIELD),
    sampleRate, producerId = SessionDispatcher.MAGNETOMETER
) {
    override fun mapEvent(event: SensorEvent) = Magnetometer(
        determinedAt = event.timestamp / 1_000_000,
        x = event.values[0].toDouble(), y = event.values[1].toDouble(), z = event.values[2].toDouble()
    )
}
