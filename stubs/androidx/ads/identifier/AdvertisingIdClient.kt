package androidx.ads.identifier

import android.content.Context
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

/*
 * Stand-in for the AndroidX advertising-id library (an ad service, not served anywhere reachable).
 * There is no ad-id provider on this machine: the stand-in answers with one random id for the
 * life of the process, the way a device keeps one id until the user resets it.
 */
object AdvertisingIdClient {
    private val deviceAdId: String by lazy { UUID.randomUUID().toString() }

    /**
     * The future is already completed with one random id per process; the AndroidX client asks an
     * installed provider app and fails when there is none.
     */
    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Future<AdvertisingIdInfo> =
        CompletableFuture.completedFuture(AdvertisingIdInfo(deviceAdId))
}

/** The advertising-id information; only the id is read. */
class AdvertisingIdInfo(val id: String)
