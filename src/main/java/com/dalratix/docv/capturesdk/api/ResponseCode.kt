/*
 * Fixed numeric codes with default messages for SDK outcomes. Errors start at 7000, and
 * UNKNOWN_ERROR fills in wherever a code or message is missing.
 */
package com.dalratix.docv.capturesdk.api

/**
 * The SDK's own result codes, used where no HTTP error body gives one.
 */
enum class ResponseCode(val code: Int, val message: String) {
    SUCCESS(0, "Success"),
    UNKNOWN_ERROR(7000, "Unknown error"),
    NETWORK_ERROR(7001, "Network error"),
    DOCUMENT_NOT_DETECTED(7002, "Document not detected"),
    CAMERA_ERROR(7003, "Camera error"),
}
