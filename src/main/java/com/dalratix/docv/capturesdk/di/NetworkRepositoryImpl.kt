/*
 * Builds Retrofit-backed repositories for any base URL. Each get call makes a fresh Retrofit for
 * its URL, while all of them share one OkHttp client and one Moshi instance, so step-up and upload
 * calls get the same headers and the same JSON handling.
 */
package com.dalratix.docv.capturesdk.di

import com.dalratix.docv.capturesdk.common.network.interceptor.DalratixHeadersInterceptor
import com.dalratix.docv.capturesdk.common.network.repository.NetworkRepository
import com.dalratix.docv.capturesdk.common.network.repository.StepUpApi
import com.dalratix.docv.capturesdk.common.network.repository.StepUpRepository
import com.dalratix.docv.capturesdk.common.network.repository.UploadRepository
import com.dalratix.docv.capturesdk.common.network.repository.UploadService
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Retrofit over one OkHttp client that adds the SDK's headers; Moshi reads the models through
 * their generated adapters, or reflectively where a model has none.
 */
internal class NetworkRepositoryImpl : NetworkRepository {
    /**
     * The interceptor runs on every request of every repository built here.
     */
    private val client = OkHttpClient.Builder().addInterceptor(DalratixHeadersInterceptor()).build()
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so baseUrl must end in one
     * whenever it has a path.
     */
    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    override fun getStepUpRepository(baseUrl: String) =
        StepUpRepository(retrofit(baseUrl).create(StepUpApi::class.java))

    override fun getUploadRepository(baseUrl: String) =
        UploadRepository(retrofit(baseUrl).create(UploadService::class.java))
}
