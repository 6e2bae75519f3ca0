/*
 * Represents an upload result as empty, a success or failure value, or a wrapped ApiResponse.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse

internal sealed class UploadOutcome<out T> {
    /**
     * Nothing with out T lets this single object stand for any UploadOutcome.
     */
    object Empty : UploadOutcome<Nothing>()
    class Success<T>(val value: T) : UploadOutcome<T>()
    class Failure<T>(val value: T) : UploadOutcome<T>()
    class ApiResponseOutcome(val apiResponse: ApiResponse) : UploadOutcome<Nothing>()
}
