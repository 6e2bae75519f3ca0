package io.telrovio.sdk.model

/**
 * Device facts gathered once per session manager and carried by each of its sessions.
 */
class SessionMetadata(
    val advertisingId: String,
    val appName: String,
    val deviceModel: String,
    val osVersion: String,
    val isPhysicalDevice: Boolean,
    val resolutionWidthPixels: Long,
    val resolutionHeightPixels: Long,
    val resolutionWidthDensityIndependent: Long,
    val resolutionHeightDensityIndependent: Long,
    val deviceDensity: Float,
)
