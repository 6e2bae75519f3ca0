/*
 * Base for sensor-backed producers. start registers this listener for each Android sensor type in
 * the list, at a period derived from sampleRate, with callbacks delivered on the dispatcher's
 * handler. onSensorChanged passes each event through the subclass's mapEvent and sends any
 * non-null result under producerId. release unregisters the listener from every sensor.
 */
package io.telrovio.sdk.internal.producer

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.telrovio.sdk.config.SensorType
import io.telrovio.sdk.exception.TelrovioException
import io.telrovio.sdk.exception.SensorPermissionException
import io.telrovio.sdk.internal.SensorRatePolicy
import io.telrovio.sdk.internal.dispatch.MessageDispatcher

internal abstract class SensorProducer(
    private val context: Context,
    private val dispatcher: MessageDispatcher,
    private val sensorType: SensorType,
    private val androidSensorTypeList: List<Int>,
    private val sampleRate: Int,
    producerId: Int
) : BaseProducer(producerId),
    SensorEventListener {

    private val sensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    override fun release() {
        sensorManager.unregisterListener(this)
    }

    final override fun start(callback: ((TelrovioException) -> Unit)?): Boolean {
        // Sampling period in microseconds
        val microseconds = ((1000.0 / sampleRate) * 1000.0).toInt()
        androidSensorTypeList.forEach {
            // Because forEach is inline, this returns false from start itself and skips any
            // remaining types.
            val sensor = sensorManager.getDefaultSensor(it) ?: return false

            var sensorPeriod = microseconds

            // Checked per type, so the callback can fire once for each listed sensor, which is
            // twice for orientation.
            if (!SensorRatePolicy.canUseSampling(context, sampleRate)) {
                val error = SensorPermissionException(
                    sensorType,
                    "Needs android.permission.HIGH_SAMPLING_RATE_SENSORS for high frequency sampling",
                    null
                )
                callback?.invoke(error)
                // Fall back to a 200 Hz sampling period
                sensorPeriod = (1000.0 / 200 * 1000.0).toInt()
            }

            // The sampling period doubles as the maximum report latency; passing the handler
            // delivers events on its thread.
            sensorManager.registerListener(this, sensor, sensorPeriod,
                sensorPeriod, dispatcher.handler)
        }
        return true
    }

    final override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    final override fun onSensorChanged(event: SensorEvent?) {
        event ?: return
        val sendable: Any = mapEvent(event) ?: return
        dispatcher.sendMessageWithObject(producerId, sendable)
    }

    abstract fun mapEvent(event: SensorEvent): Any?
}
