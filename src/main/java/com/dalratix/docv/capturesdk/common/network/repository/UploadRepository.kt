/*
 * Retrofit multipart upload: the URL is given per call through @Url instead of the annotation.
 * documentType and consentId travel as form parts beside the image part, which may be null.
 * UploadRepository only holds the service.
 */
package com.dalratix.docv.capturesdk.common.network.repository

import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadResult
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface UploadService {
    @Multipart
    @POST
    suspend fun uploadDocument(
        @HeaderMap headers: Map<String, String>,
        @Url url: String,
        @Part("documentType") documentType: RequestBody,
        @Part("consentId") consentId: RequestBody,
        @Part documentBody: MultipartBody.Part?
    ): Response<UploadResult>
}

class UploadRepository(val uploadService: UploadService)
