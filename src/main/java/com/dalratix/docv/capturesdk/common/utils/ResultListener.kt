/*
 * Capture outcome callback: success carries the document UUID and session id, failure a status
 * code, message and session id.
 */
package com.dalratix.docv.capturesdk.common.utils

/**
 * Receives the outcome of a capture from DalratixDocVHelper.getResult: exactly one call.
 */
interface ResultListener {
    fun onSuccess(scannedData: ScannedData)
    fun onError(scanError: ScanError)
}

data class ScannedData(val docUUID: String?, val sessionId: String?)

data class ScanError(val statusCode: Int, val errorMessage: String?, val sessionId: String?)
