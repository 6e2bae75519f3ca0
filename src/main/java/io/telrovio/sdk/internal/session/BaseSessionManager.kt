/*
 * Keeps the list of live sessions and wires them into a shared ConsumerPool that maps message
 * codes to event consumers. add starts a session and registers it under its own codes plus codes
 * 16 to 19; onEvent then fans each incoming event out to every consumer registered under its code.
 * endSession reverses this: it publishes a final bundle, unregisters the session, stops it and
 * removes it from the list. Device metadata is built once at construction from the display
 * metrics, the Build fields and the Android ID.
 */
package io.telrovio.sdk.internal.session

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import io.telrovio.sdk.Logger
import io.telrovio.sdk.internal.DeviceProperties
import io.telrovio.sdk.internal.consumer.ConsumerPool
import io.telrovio.sdk.internal.consumer.EventConsumer
import io.telrovio.sdk.model.SessionMetadata

public abstract class BaseSessionManager(
    context: Context,
    protected val consumerPool: ConsumerPool,
    sessionTracker: SessionListener
) : SessionManager {

    private val lifecycleListener: SessionListener = sessionTracker

    private val sessions = mutableListOf<Session>()

    /**
     * getDeviceId can return null, and then the id reads "Unavailable"; deviceId must be declared
     * before deviceInfo because buildDeviceInfo reads it during construction.
     */
    protected val deviceId: String = getDeviceId(context) ?: "Unavailable"
    protected val deviceInfo = buildDeviceInfo(context)

    /**
     * Ends every session that is no longer recording. Iterates over a copy because endSession removes
     * entries from sessions.
     */
    override fun closeSessions() {
        for (session in sessions.toList()) {
            if (!session.isRecording()) {
                endSession(session)
            }
        }
    }

    override fun getSessions(): List<Session> {
        return sessions.toList()
    }

    /**
     * A code with no registered consumers is ignored; each session that receives the event still
     * applies its own consumer_id filter.
     */
    override fun onEvent(eventType: Int, msg: Any, data: Bundle?) {
        val consumers = consumerPool.pool[eventType] ?: return
        for (consumer in consumers) {
            consumer.onEvent(eventType, msg, data)
        }
    }

    /**
     * The session is started and reported to the listener before it is registered under any code;
     * a code with no consumer list yet gets a new list that holds just this session.
     */
    override fun add(session: Session) {
        sessions.add(session)
        session.startRecording()
        lifecycleListener.onSessionStarted(session)

        // Message codes every session consumes in addition to its own event types
        for (eventType in session.events + listOf(16, 17, 18, 19)) {
            val consumers = consumerPool.pool[eventType]
            if (consumers == null) {
                consumerPool.pool.put(eventType, mutableListOf<EventConsumer>(session))
            } else {
                consumers.add(session)
            }
        }
    }

    override fun endSession(session: Session): Int {
        // The final bundle is published before stop because stop clears every buffer; reversing
        // the order would discard the events collected since the last publish.
        session.publishBundle(true)
        for (eventType in session.events) {
            consumerPool.removeConsumer(eventType, session)
        }

        for (eventType in listOf(16, 17, 18, 19)) {
            consumerPool.removeConsumer(eventType, session)
        }

        session.stop()
        lifecycleListener.onSessionStopped(session)

        Logger.debug("SessionManager", "Session ${session.id} stopped")
        sessions.remove(session)

        // Returns how many sessions remain after this one is removed.
        return sessions.size
    }

    override fun destroy() {
        // Empties the whole shared pool, including any consumers this manager did not add, and
        // drops the sessions without publishing or stopping them.
        consumerPool.pool.clear()
        sessions.clear()
    }

    override fun publishBundles(handler: Handler): Int {
        // Publishing is not forced, so sessions with nothing buffered send no bundle; the return
        // value counts the sessions asked to publish, not the bundles sent.
        sessions.forEach { eachSession -> eachSession.publishBundle(false) }
        return sessions.size
    }

    private fun buildDeviceInfo(context: Context): SessionMetadata {
        val displayMetrics = context.resources.displayMetrics
        val density = context.resources.displayMetrics.density
        val width = displayMetrics.widthPixels.toFloat()
        val height = displayMetrics.heightPixels.toFloat()

        // Density-independent size is pixels divided by density, truncated by toLong: 1080 pixels
        // at density 2.75 gives 392.7, which is stored as 392.
        val widthDensityIndependent = width / density
        val heightDensityIndependent = height / density

        // A single match is enough to flag an emulator; a null Build field or property counts as
        // no match.
        fun isEmulator(): Boolean {
            return (((Build.BRAND?.startsWith("generic") ?: false) && (Build.DEVICE?.startsWith("generic") ?: false))
                    || (Build.FINGERPRINT?.startsWith("generic") ?: false)
                    || (Build.FINGERPRINT?.startsWith("unknown") ?: false)
                    || containsIgnoreCase(DeviceProperties.hardware(), "goldfish")
                    || containsIgnoreCase(DeviceProperties.hardware(), "ranchu")
                    || containsIgnoreCase(Build.MODEL, "google_sdk")
                    || containsIgnoreCase(Build.MODEL, "Emulator")
                    || containsIgnoreCase(Build.MODEL, "Android SDK built for x86")
                    || containsIgnoreCase(DeviceProperties.manufacturer(), "Genymotion")
                    || containsIgnoreCase(Build.PRODUCT, "sdk_google")
                    || containsIgnoreCase(Build.PRODUCT, "google_sdk")
                    || containsIgnoreCase(Build.PRODUCT, "sdk")
                    || containsIgnoreCase(Build.PRODUCT, "sdk_x86")
                    || containsIgnoreCase(Build.PRODUCT, "vbox86p")
                    || containsIgnoreCase(Build.PRODUCT, "emulator")
                    || containsIgnoreCase(Build.PRODUCT, "simulator"))
        }

        return SessionMetadata(
            advertisingId = deviceId,
            appName = DeviceProperties.manufacturer() ?: "",
            deviceModel = Build.MODEL ?: "",
            osVersion = Build.VERSION.RELEASE ?: "",
            isPhysicalDevice = !isEmulator(),
            resolutionWidthPixels = width.toLong(),
            resolutionHeightPixels = height.toLong(),
            resolutionWidthDensityIndependent = widthDensityIndependent.toLong(),
            resolutionHeightDensityIndependent = heightDensityIndependent.toLong(),
            deviceDensity = density,
        )
    }

    companion object {
        @SuppressLint("HardwareIds") fun getDeviceId(context: Context): String? {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        private fun containsIgnoreCase(str: String?, subString: String): Boolean {
            return str?.contains(subString, ignoreCase = true) ?: false
        }
    }
}
