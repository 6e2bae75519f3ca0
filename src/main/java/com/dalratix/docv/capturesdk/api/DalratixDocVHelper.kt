/*
 * Carries a capture's inputs and outcome as Intent extras under the docv. keys. getIntent packs
 * the SDK key and optional host for the capture activity, successIntent and errorIntent build the
 * intent it returns, and getResult unpacks that intent for the caller. Both result shapes share
 * only the session id, and the document UUID alone decides the outcome.
 */
package com.dalratix.docv.capturesdk.api

import android.content.Context
import android.content.Intent
import com.dalratix.docv.capturesdk.common.utils.ResultListener
import com.dalratix.docv.capturesdk.common.utils.ScanError
import com.dalratix.docv.capturesdk.common.utils.ScannedData
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity

/**
 * Entry point of the document capture: [getIntent] starts the capture activity, [getResult] reads
 * the intent it returns.
 */
object DalratixDocVHelper {
    internal const val EXTRA_SDK_KEY = "docv.sdkKey"
    internal const val EXTRA_ENDPOINT_HOST = "docv.endpointHost"
    internal const val EXTRA_DOC_UUID = "docv.docUUID"
    internal const val EXTRA_SESSION_ID = "docv.sessionId"
    internal const val EXTRA_STATUS_CODE = "docv.statusCode"
    internal const val EXTRA_ERROR_MESSAGE = "docv.errorMessage"

    /**
     * @param endpointHost base URL of the backend (for example "http://127.0.0.1:8080/"); null
     * keeps the SDK's own host.
     */
    fun getIntent(context: Context, sdkKey: String, endpointHost: String?): Intent =
        Intent(context, OrchestratorActivity::class.java)
            .putExtra(EXTRA_SDK_KEY, sdkKey)
            .putExtra(EXTRA_ENDPOINT_HOST, endpointHost)

    /**
     * Calls exactly one of the listener's methods: onSuccess when the intent carries a document
     * UUID, onError otherwise.
     */
    fun getResult(intent: Intent, listener: ResultListener) {
        val sessionId = intent.getStringExtra(EXTRA_SESSION_ID)
        val docUUID = intent.getStringExtra(EXTRA_DOC_UUID)
        if (docUUID != null) {
            listener.onSuccess(ScannedData(docUUID, sessionId))
        } else {
            // Missing error extras fall back to UNKNOWN_ERROR: an intent with no extras at all
            // reports 7000, "Unknown error" and a null session id.
            listener.onError(
                ScanError(
                    intent.getIntExtra(EXTRA_STATUS_CODE, ResponseCode.UNKNOWN_ERROR.code),
                    intent.getStringExtra(EXTRA_ERROR_MESSAGE) ?: ResponseCode.UNKNOWN_ERROR.message,
                    sessionId
                )
            )
        }
    }

    internal fun successIntent(data: ScannedData): Intent =
        Intent().putExtra(EXTRA_DOC_UUID, data.docUUID).putExtra(EXTRA_SESSION_ID, data.sessionId)

    internal fun errorIntent(error: ScanError): Intent =
        Intent().putExtra(EXTRA_STATUS_CODE, error.statusCode)
            .putExtra(EXTRA_ERROR_MESSAGE, error.errorMessage)
            .putExtra(EXTRA_SESSION_ID, error.sessionId)
}
