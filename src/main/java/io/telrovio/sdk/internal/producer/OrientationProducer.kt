/*
 * Derives device orientation from two sensors registered to one listener. mapEvent caches the
 * latest accelerometer and magnetometer readings and yields an Orientation only when both have
 * arrived since the last output. Otherwise it returns null, which SensorProducer drops.
 */
package io.telrovio.sdk.internal.producer

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import io.telrovio.models.v2.Orientation
import io.telrovio.sdk.config.SensorType
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher

internal class OrientationProducer(
    context: Context,
    dispatcher: MessageDispatcher,
    sampleRate: Int
) : SensorProducer(
    context, dispatcher, SensorType.ORIENTATION,
    listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD),
    sampleRate, producerId = SessionDispatcher.ORIENTATION
) {
    /**
     * Cleared after each output, so every Orientation needs a fresh reading from both sensors.
     */
    private var hasAccelerometerSample = false
    private var hasMagnetometerSample = false
    /**
     * Reused buffers that hold the first three values of each sensor's latest reading, plus
     * SensorManager's outputs.
     */
    private val accelerometerValues = FloatArray(3)
    private val magnetometerValues = FloatArray(3)
    private val rotationMatrix = FloatArray(9)
    private val orientationAngles = FloatArray(3)

    override fun release() {
        super.release()
        // Stops a reading cached before release from pairing with one taken after a restart.
        hasAccelerometerSample = false
        hasMagnetometerSample = false
    }

    override fun mapEvent(event: SensorEvent): Orientation? {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerValues, 0, accelerometerValues.size)
            hasAccelerometerSample = true
        } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerValues, 0, magnetometerValues.size)
            hasMagnetometerSample = true
        }

        // When getRotationMatrix returns false, the flags stay set, so the next event of either
        // kind retries with updated values.
        if (hasAccelerometerSample && hasMagnetometerSample && SensorManager.getRotationMatrix(
                rotationMatrix, null, accelerometerValues, magnetometerValues
            )
        ) {
            // getOrientation writes azimuth, pitch and roll in radians into orientationAngles.
            SensorManager.getOrientation(rotationMatrix, orientationAngles)
            hasAccelerometerSample = false
            hasMagnetometerSample = false
            return Orientation(
                determinedAt = event.timestamp / 1_000_000,
                azimuth = orientationAngles[0] * -1f, // azimuth and pitch are reported with inverted sign
                pitch = orientationAngles[1] * -1f,
                roll = orientationAngles[2],
            )
        }
        return null
    }
}
