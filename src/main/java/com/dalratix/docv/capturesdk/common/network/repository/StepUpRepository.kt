/*
 * Retrofit endpoints for the session calls, declared as suspend functions returning the raw
 * Response. Callers read the status and error body themselves, as UploadEndTask does. Paths are
 * relative and resolve against the Retrofit base URL, headers come in as a map per call, and
 * StepUpRepository only holds the api.
 */
package com.dalratix.docv.capturesdk.common.network.repository

import com.dalratix.docv.capturesdk.common.network.model.stepup.StartSessionResponse
import com.dalratix.docv.capturesdk.common.network.model.stepup.UpdateStatusRequest
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadEndRequest
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadEndResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * The backend's session calls: start, status events and upload end.
 */
interface StepUpApi {
    @POST("api/v1/sessions")
    suspend fun startSession(@HeaderMap headers: Map<String, String>): Response<StartSessionResponse>

    @POST("api/v1/sessions/status")
    suspend fun updateStatus(
        @HeaderMap headers: Map<String, String>,
        @Body updateStatusRequest: UpdateStatusRequest
    ): Response<Any>

    @POST("api/v1/documents/upload-end")
    suspend fun uploadEnd(
        @HeaderMap headers: Map<String, String>,
        @Body uploadEndRequest: UploadEndRequest
    ): Response<UploadEndResponse>
}

class StepUpRepository(val api: StepUpApi)
