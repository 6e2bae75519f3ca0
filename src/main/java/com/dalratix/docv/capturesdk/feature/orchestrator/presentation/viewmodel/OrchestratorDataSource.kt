/*
 * Backend calls for a capture: start a session, upload the picture, update the status and end the
 * upload. Each call reads the repository and headers afresh, so the session id stored by
 * startSession and any change to baseUrl reach every later call. Every failure becomes a
 * CaptureFailure carrying the backend's code and message or a mapped one.
 */
package com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel

import android.app.Application
import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.common.network.model.stepup.Data
import com.dalratix.docv.capturesdk.common.network.model.stepup.UpdateStatusRequest
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadEndRequest
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadImage
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadResult
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.upload.UpdateDocUploadStatusTask
import com.dalratix.docv.capturesdk.common.upload.UploadEndParams
import com.dalratix.docv.capturesdk.common.upload.UploadEndTask
import com.dalratix.docv.capturesdk.common.upload.UploadImageCoroutine
import com.dalratix.docv.capturesdk.common.upload.UploadListener
import com.dalratix.docv.capturesdk.common.upload.UploadApiOutcome
import com.dalratix.docv.capturesdk.common.upload.UploadTask
import com.dalratix.docv.capturesdk.common.utils.HeaderUtils
import com.dalratix.docv.capturesdk.common.utils.getApiResponse
import com.dalratix.docv.capturesdk.common.utils.getErrorDalratixSdkResponseHttpInfo
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.di.DependencyGraphHolder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream

/**
 * A failed capture step: the code and message the result reports.
 */
internal class CaptureFailure(val code: Int, message: String) : Exception(message) {
    /**
     * Takes the SDK code and message of a failed call; the HTTP code and message are dropped.
     */
    constructor(apiResponse: ApiResponse) : this(apiResponse.code, apiResponse.message)
}

/**
 * The backend calls of a capture, made against [baseUrl] (the SDK's own host unless set).
 */
internal class OrchestratorDataSource(private val application: Application) {
    /**
     * Mutable: setting it before a call aims that call and every later one at another host.
     */
    var baseUrl: String = DEFAULT_HOST

    private val networkRepository get() = DependencyGraphHolder.getOrCreateGraph(application).networkRepository
    /**
     * Built anew on each access from the current baseUrl.
     */
    private val stepUpRepository get() = networkRepository.getStepUpRepository(baseUrl)
    /**
     * The primary and step headers are joined at each access, so calls made after startSession
     * include the stored session.
     */
    private val headers
        get() = HeaderUtils.getPrimaryHeader(SessionManager.getPrimaryData()) +
            HeaderUtils.getStepHeader(SessionManager.getStepData())

    suspend fun startSession(): Data {
        // Exceptions thrown by the call itself are mapped to a start-session API response; an HTTP
        // error answer is handled below instead.
        val response = try {
            stepUpRepository.api.startSession(headers)
        } catch (throwable: Throwable) {
            throw CaptureFailure(throwable.getApiResponse(ApiType.START_SESSION))
        }
        val body = response.body()
        // A non-2xx answer and an empty body both fail with the code and message read from the
        // error body.
        if (!response.isSuccessful || body == null) {
            val (code, message) = response.errorBody().getErrorDalratixSdkResponseHttpInfo()
            throw CaptureFailure(code, message)
        }
        // Stored before returning, so the step header of later calls carries this session id; the
        // orchestrator's error result reads it too.
        SessionManager.setStepData(body.data.sessionId)
        return body.data
    }

    /**
     * Uploads the picture as a JPEG, with the scan type's lower-case name as document type.
     */
    suspend fun uploadImage(picture: Bitmap, scanType: ScanType, consentId: String): UploadResult {
        // Compressed at quality 90 into memory, so the whole JPEG is held as one byte array.
        val jpeg = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        val uploadImage = UploadImage(
            MultipartBody.Part.createFormData("file", "document.jpg", jpeg.toByteArray().toRequestBody(JPEG))
        )
        // Bridges the listener to this suspend function. The first result or failure completes it
        // and later calls are ignored. await then returns the result or throws the CaptureFailure.
        val outcome = CompletableDeferred<UploadResult>()
        // The document type is the scan type's lower-case name, so LICENSE_FRONT becomes
        // license_front. It is sent as plain text along with the consent id.
        val task = UploadTask(
            headers,
            UPLOAD_PATH,
            scanType.name.lowercase().toRequestBody(TEXT),
            consentId.toRequestBody(TEXT),
            networkRepository.getUploadRepository(baseUrl),
            uploadImage
        )
        UploadImageCoroutine(task, object : UploadListener {
            override fun onResult(uploadImage: UploadImage, uploadResult: UploadResult, responseCode: Int) {
                outcome.complete(uploadResult)
            }

            override fun onFailure(uploadImage: UploadImage, apiResponse: ApiResponse) {
                outcome.completeExceptionally(CaptureFailure(apiResponse))
            }
        }).execute()
        return outcome.await()
    }

    suspend fun updateStatus(eventType: String) {
        val response = UpdateDocUploadStatusTask(stepUpRepository, UpdateStatusRequest(eventType)).proceed()
        // Any code other than SUCCESS throws, carrying that response's code and message.
        if (response.code != ResponseCode.SUCCESS.code) throw CaptureFailure(response)
    }

    /** Ends the upload and returns the document's UUID. */
    suspend fun uploadEnd(referenceIds: List<String>, scope: CoroutineScope): String =
        when (val outcome = UploadEndTask(UploadEndParams(stepUpRepository, scope, UploadEndRequest(referenceIds))).proceed()) {
            is UploadApiOutcome.UploadSuccess -> outcome.data.data.docUUID
            is UploadApiOutcome.UploadApiFailure -> throw CaptureFailure(outcome.apiResponse)
            is UploadApiOutcome.UploadCodeFailure -> throw CaptureFailure(outcome.responseCode.code, outcome.msg)
        }

    /**
     * DEFAULT_HOST is the starting baseUrl; UPLOAD_PATH is the upload route handed to UploadTask.
     */
    companion object {
        const val DEFAULT_HOST = "https://docv.dalratix.example/"
        const val UPLOAD_PATH = "api/v1/documents/upload"
        private const val JPEG_QUALITY = 90
        private val JPEG = "image/jpeg".toMediaType()
        private val TEXT = "text/plain".toMediaType()
    }
}
