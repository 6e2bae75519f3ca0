/*
 * Wraps the data source in the capture's two backend steps, which run in order. startSession
 * starts SessionManager with the key and sets the host before opening the session. submit then
 * sends one picture under that session's consent ID.
 */
package com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.common.network.model.stepup.Data
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import kotlinx.coroutines.CoroutineScope

/**
 * The capture's backend steps: opening the session, and submitting a picture (upload, status
 * event, upload end).
 */
internal class OrchestratorRepository(private val dataSource: OrchestratorDataSource) {

    suspend fun startSession(sdkKey: String?, endpointHost: String?): Data {
        SessionManager.start(sdkKey)
        // With no host given, the data source's default host is used; the base URL is set before
        // the session call goes out.
        dataSource.baseUrl = endpointHost ?: OrchestratorDataSource.DEFAULT_HOST
        return dataSource.startSession()
    }

    /** Returns the UUID of the document the backend made of the picture. */
    suspend fun submit(picture: Bitmap, scanType: ScanType, session: Data, scope: CoroutineScope): String {
        val upload = dataSource.uploadImage(picture, scanType, session.consentId)
        dataSource.updateStatus(EVENT_DOCUMENTS_UPLOADED)
        return dataSource.uploadEnd(listOf(upload.referenceId), scope)
    }

    companion object {
        const val EVENT_DOCUMENTS_UPLOADED = "DOCUMENTS_UPLOADED"
    }
}
