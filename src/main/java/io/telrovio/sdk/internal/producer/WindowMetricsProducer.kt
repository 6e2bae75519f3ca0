/*
 * When a consumer starts, sends one ViewportSizeEvent describing the current display, tagged with
 * that session's id. sendWindowMetrics can also be called directly, and it does nothing until the
 * inherited started flag is set.
 */
package io.telrovio.sdk.internal.producer

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import io.telrovio.models.v2.ViewportSizeEvent
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.session.Session

internal class WindowMetricsProducer(
    val context: Context,
    private val dispatcher: MessageDispatcher
) : BaseProducer(16), ConsumerListener {

    override fun onConsumerStart(consumer: Session) {
        sendWindowMetrics(context, consumer.sessionId)
    }

    /**
     * Uses the context argument, which shadows the property; onConsumerStart passes the property.
     */
    fun sendWindowMetrics(context: Context, consumerId: String?) {
        if (!started) {
            return
        }
        val displayMetrics = context.resources.displayMetrics
        val density = context.resources.displayMetrics.density
        val widthPixels = displayMetrics.widthPixels.toFloat()
        val heightPixels = displayMetrics.heightPixels.toFloat()
        // Logical size is pixels divided by density, then truncated by toLong: 1080 px at density
        // 2.75 gives 392.7, which is sent as 392.
        val width = widthPixels / density
        val height = heightPixels / density
        val orientation = context.resources.configuration.orientation
        // Only portrait and landscape map to a direction; any other configuration value becomes
        // UNKNOWN_ORIENTATION_DIRECTION.
        val viewportOrientation = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> ViewportSizeEvent.ViewportOrientation.PORTRAIT_PRIMARY
            Configuration.ORIENTATION_LANDSCAPE -> ViewportSizeEvent.ViewportOrientation.LANDSCAPE_PRIMARY
            else -> ViewportSizeEvent.ViewportOrientation.UNKNOWN_ORIENTATION_DIRECTION
        }
        val event = ViewportSizeEvent(
            determined_at = SystemClock.elapsedRealtime(),
            device_physical_width = widthPixels.toLong(),
            device_physical_height = heightPixels.toLong(),
            device_logical_width = width.toLong(),
            device_logical_height = height.toLong(),
            device_pixel_ratio = density.toDouble(),
            viewport_orientation = viewportOrientation,
        )
        val payload = Bundle()
        // A null consumerId is stored in the Bundle as given.
        payload.putString("consumer_id", consumerId)
        dispatcher.sendMessageWithPayload(producerId, event, payload)
    }
}
