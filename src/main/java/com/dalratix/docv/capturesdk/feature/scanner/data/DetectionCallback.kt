/*
 * Reasons the scanner can reject detected corners; only the too-close case exists.
 */
package com.dalratix.docv.capturesdk.feature.scanner.data

/**
 * Why a frame's corners were not accepted.
 */
enum class DetectionCallback {
    DOCUMENT_TOO_CLOSE,
}
