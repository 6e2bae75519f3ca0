package io.telrovio.sdk.internal

import java.util.UUID

/**
 * Journey state kept by TelrovioBase: the current journey, its active and manual (-1) sessions,
 * and the uptime at which its grace period ends (0 while unset).
 */
internal class SessionStats(
    var journeyId: String = UUID.randomUUID().toString(),
    var activeSessions: Int = 0,
    var ongoingSessions: Int = 0,
    var graceEndTime: Long = 0L,
)
