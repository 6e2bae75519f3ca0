/*
 * Each call returns a repository bound to the base URL it is given.
 */
package com.dalratix.docv.capturesdk.common.network.repository

/**
 * Builds the backend's repositories for a base URL.
 */
interface NetworkRepository {
    fun getStepUpRepository(baseUrl: String): StepUpRepository

    fun getUploadRepository(baseUrl: String): UploadRepository
}
