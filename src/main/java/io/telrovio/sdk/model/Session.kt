/*
 * Read-only view of a client session; the implementing class supplies isActive and endTime.
 */
package io.telrovio.sdk.model

/**
 * The session as the client sees it. Times are SystemClock uptime in milliseconds; duration -1
 * means the session runs until it is ended.
 */
interface Session {
    val id: String
    val journeyId: String
    val duration: Long
    val startTime: Long
    val endTime: Long
    val isActive: Boolean
}
