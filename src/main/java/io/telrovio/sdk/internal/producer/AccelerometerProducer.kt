/*
 * Turns accelerometer sensor events into Accelerometer messages. SensorProducer registers the
 * listener and sends whatever mapEvent returns under the ACCELEROMETER id.
 */
package io.telrovio.sdk.internal.producer

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import io.telrovio.models.v2.Accelerometer
import io.telrovio.sdk.config.SensorType
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher

internal class AccelerometerProducer(
    context: Context,
    dispatcher: MessageDispatcher,
    sampleRate: Int
) : SensorProducer(
    context, dispatcher, SensorType.ACCELEROMETER,
    listOf(Sensor.TYPE_ACCELEROMETER), sampleRate, producerId = SessionDispatcher.ACCELEROMETER
) {
    override fun mapEvent(event: SensorEvent) = Accelerometer(
        determinedAt = event.timestamp / 1_000_000,
        x = event.values[0].toDouble(), y = event.values[1].toDouble(), z = event.values[2].toDouble()
    )
}
