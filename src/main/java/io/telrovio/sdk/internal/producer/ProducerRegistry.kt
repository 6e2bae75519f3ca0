/*
 * Builds one instance of every producer eagerly at construction and indexes them by producer id;
 * get looks one up and returns null for an id with no entry. Every sensor producer and the
 * permission producer receive the same globalSamplingRate, and the three target-element producers
 * share one SessionListener. activeProducers starts empty and is not filled here.
 */
package io.telrovio.sdk.internal.producer

import android.content.Context
import io.telrovio.sdk.config.SdkConfig
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher
import io.telrovio.sdk.internal.session.SessionListener

internal class ProducerRegistry(
    context: Context,
    dispatcher: MessageDispatcher,
    sdkConfig: SdkConfig,
    telrovioInternalCallback: SessionListener,
) {
    /**
     * The started producers. LinkedHashSet keeps insertion order and ignores a producer added twice.
     */
    val activeProducers = LinkedHashSet<BaseProducer>()
    /**
     * Each key equals the id its producer passes to BaseProducer, including the bare 16, 17 and 18
     * used by WindowMetricsProducer, AppStateProducer and SensorPermissionProducer. Changing
     * either side therefore requires changing the other to match.
     */
    val producers = hashMapOf<Int, BaseProducer>(
        SessionDispatcher.ACCELEROMETER to AccelerometerProducer(
            context, dispatcher,
            sdkConfig.globalSamplingRate
        ),
        SessionDispatcher.ORIENTATION to OrientationProducer(
            context, dispatcher, sdkConfig.globalSamplingRate
        ),
        SessionDispatcher.GYROSCOPE to GyroscopeProducer(
            context, dispatcher, sdkConfig.globalSamplingRate
        ),
        SessionDispatcher.MAGNETOMETER to MagnetometerProducer(
            context, dispatcher, sdkConfig.globalSamplingRate
        ),
        SessionDispatcher.LINEAR_ACCELEROMETER to LinearAccelerometerProducer(
            context, dispatcher, sdkConfig.globalSamplingRate
        ),
        SessionDispatcher.TOUCH to PointerProducer(context, dispatcher),
        SessionDispatcher.INPUT_CHANGE to InputChangeProducer(dispatcher, telrovioInternalCallback),
        SessionDispatcher.KEY_PRESS to KeyPressProducer(dispatcher, telrovioInternalCallback),
        SessionDispatcher.FOCUS_CHANGE to FocusChangeProducer(dispatcher, telrovioInternalCallback),
        16 to WindowMetricsProducer(context, dispatcher),
        17 to AppStateProducer(dispatcher),
        18 to SensorPermissionProducer(
            context, dispatcher,
            sdkConfig.globalSamplingRate
        )
    )

    operator fun get(producerId: Int): BaseProducer? = producers[producerId]
}
