/*
 * Capture modes; the orchestrator takes and processes every picture as AUTO.
 */
package com.dalratix.docv.capturesdk.core.pipeline.model

enum class CaptureType {
    AUTO,
    AUTO_ANALYSIS,
}
