/*
 * Keeps a PointerEventMapper, built from the context, under the TOUCH producer id.
 */
package io.telrovio.sdk.internal.producer

import android.content.Context
import io.telrovio.sdk.internal.common.PointerEventMapper
import io.telrovio.sdk.internal.dispatch.MessageDispatcher
import io.telrovio.sdk.internal.dispatch.SessionDispatcher

internal class PointerProducer(
    context: Context,
    val dispatcher: MessageDispatcher
) : BaseProducer(SessionDispatcher.TOUCH) {

    val pointerTracker = PointerEventMapper(context)

    override fun release() {
        // Resets the mapper so the next start has nextDeviceId at 1 and empty pointerDeviceIds and
        // previousPositions.
        pointerTracker.nextDeviceId = 1L
        pointerTracker.pointerDeviceIds.clear()
        pointerTracker.previousPositions.clear()
    }
}
