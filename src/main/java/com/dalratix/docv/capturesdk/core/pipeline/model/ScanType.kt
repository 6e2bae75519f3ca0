/*
 * Document kinds; the orchestrator always captures LICENSE_FRONT.
 */
package com.dalratix.docv.capturesdk.core.pipeline.model

/**
 * The document being captured; its lower-case name is the document type sent with the upload.
 */
enum class ScanType {
    LICENSE_FRONT,
    PASSPORT,
}
