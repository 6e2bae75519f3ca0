/*
 * Drives one capture from start to end: it starts a session, takes up to three pictures until the
 * frame processor accepts one, submits that picture, and turns the outcome into an activity
 * result. Every step reports failure by throwing CaptureFailure, and capture turns that into a
 * canceled result carrying the session id stored when the session started.
 */
package com.dalratix.docv.capturesdk.feature.orchestrator

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.camera.core.ImageCaptureException
import com.dalratix.docv.capturesdk.api.DalratixDocVHelper
import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.ScanError
import com.dalratix.docv.capturesdk.common.utils.ScannedData
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.frame.DocumentFrameProcessor
import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetadata
import com.dalratix.docv.capturesdk.core.provider.interfaces.CameraController
import com.dalratix.docv.capturesdk.core.provider.interfaces.CaptureCallback
import com.dalratix.docv.capturesdk.di.CaptureComponent
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.CaptureFailure
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs one capture: opens a session, takes pictures until the frame processor finds the
 * document's corners, submits the picture, and makes the result intent.
 */
class CaptureOrchestrator internal constructor(private val repository: OrchestratorRepository) {

    /** The activity result: RESULT_OK with the document's UUID, or RESULT_CANCELED with the error. */
    internal suspend fun capture(
        graph: CaptureComponent,
        camera: CameraController,
        sdkKey: String?,
        endpointHost: String?,
        scope: CoroutineScope
    ): Pair<Int, Intent> = try {
        // Runs first, so a failed session ends the capture before the camera is used. Its session
        // is passed on to submit.
        val session = repository.startSession(sdkKey, endpointHost)
        // Taking and processing the pictures runs on Dispatchers.Default, off the caller's
        // dispatcher.
        val picture = withContext(Dispatchers.Default) { findDocument(graph, camera, SCAN_TYPE) }
        val docUUID = repository.submit(picture, SCAN_TYPE, session, scope)
        Pair(Activity.RESULT_OK, DalratixDocVHelper.successIntent(ScannedData(docUUID, session.sessionId)))
    } catch (failure: CaptureFailure) {
        // Only CaptureFailure is turned into a result; other exceptions propagate to the caller.
        // The session id comes from the step data that startSession stored.
        val error = ScanError(failure.code, failure.message, SessionManager.getStepData())
        Pair(Activity.RESULT_CANCELED, DalratixDocVHelper.errorIntent(error))
    }

    /**
     * A processor is made for each call and released in finally, whether a picture is found, all
     * pictures fail, or a camera error escapes.
     */
    private suspend fun findDocument(graph: CaptureComponent, camera: CameraController, scanType: ScanType): Bitmap {
        val processor = DocumentFrameProcessor(graph, scanType)
        try {
            // repeat is inline, so the return below exits findDocument at once with the accepted
            // picture.
            repeat(MAX_PICTURES) {
                // This call sits outside runCatching, so a camera error does not count as a miss:
                // it ends the loop and the capture with CAMERA_ERROR.
                val picture = takePicture(graph, camera)
                // A picture the processor cannot cut (corners too near the edge) counts as not found.
                val found = runCatching { processor.process(picture, CaptureType.AUTO).metric.status }.getOrDefault(false)
                if (found) return picture
            }
        } finally {
            processor.release()
        }
        // Reached only after all three pictures have failed.
        throw CaptureFailure(ResponseCode.DOCUMENT_NOT_DETECTED.code, ResponseCode.DOCUMENT_NOT_DETECTED.message)
    }

    /**
     * Turns the camera's callback into a suspending call. Success resumes with the full bitmap and
     * ignores the cropped one. An error resumes with a CaptureFailure that uses the exception's
     * message, or CAMERA_ERROR's message when the exception has none.
     */
    private suspend fun takePicture(graph: CaptureComponent, camera: CameraController): Bitmap =
        suspendCancellableCoroutine { continuation ->
            camera.takePicture(CaptureType.AUTO, JPEG_QUALITY, graph.viewDimensions, object : CaptureCallback {
                override fun onCaptureSuccess(
                    captureResult: Int, bitmap: Bitmap, captureMetadata: CaptureMetadata, croppedBitmap: Bitmap?
                ) {
                    continuation.resume(bitmap)
                }

                override fun onCaptureError(captureResult: Int, exception: ImageCaptureException) {
                    continuation.resumeWithException(
                        CaptureFailure(ResponseCode.CAMERA_ERROR.code, exception.message ?: ResponseCode.CAMERA_ERROR.message)
                    )
                }
            })
        }

    companion object {
        private val SCAN_TYPE = ScanType.LICENSE_FRONT
        private const val MAX_PICTURES = 3
        private const val JPEG_QUALITY = 90
    }
}
