package io.telrovio.sdk.internal.producer

import android.content.Context
import io.telrovio.sdk.config.SdkConfig
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.session.SessionListener

internal class ProducerRegistry(
    context: Context,
    dispatcher: MessageDispatcher,
    sdkConfig: SdkConfig,
    telrovioInternalCallback: SessionListener,
) {
    /**
     * LinkedHashSet keeps insertion order and ignores a listener added twice.
     */
    val consumers = LinkedHashSet<BaseProducer>()
    /**
     * Each key must equal the id the producer passes to BaseProducer, and SensorPermissionProducer
     * maps the same numbers back to sensor types. All sensor producers share the global sampling
     * rate.
     */
    val producers = hashMapOf<Int, BaseProducer>(
        6 to AccelerometerProducer(
            context, dispatcher,
            sdkConfig.globalSamplingRate
        ),
        22 to OrientationProducer(
            context, dispatcher, sdkConfig.globalSamplingRate
        ),
        20 to GyroscopeProducer(
            context, dispatcher, sdkConfig.globalSamplingRate
        ),
        21 to MagnetometerProducer(
            context, dispatcher, sdkConfig.globalSamplingRate
        ),
        12 to LinearAccelerometerProducer(
            context, dispatcher, sdkConfig.globalSamplingRate
        ),
        11 to PointerProducer(context, dispatcher),
        13 to InputChangeProducer(dispatcher, telrovioInternalCallback),
        14 to KeyPressProducer(dispatcher, telrovioInternalCallback),
        15 to FocusChangeProducer(dispatcher, telrovioInternalCallback),
        16 to WindowMetricsProducer(context, dispatcher),
        17 to AppStateProducer(dispatcher),
        18 to SensorPermissionProducer(
            context, dispatcher,
            sdkConfig.globalSamplingRate
        )
    )

    /**
     * Returns null for an id with no producer.
     */
    operator fun get(producerId: Int): BaseProducer? = producers[producerId]
}
