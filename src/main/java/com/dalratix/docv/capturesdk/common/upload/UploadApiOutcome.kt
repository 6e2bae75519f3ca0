/*
 * Callers branch on the subclass. UploadSuccess tags its data with the call it answers,
 * UploadApiFailure holds the backend and HTTP details of a failed or throwing call, and
 * UploadCodeFailure holds an SDK code with a short reason.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse

/**
 * Outcome of an upload call: success with data, a failure carrying an [ApiResponse],
 * or a failure carrying a [ResponseCode] and message.
 */
sealed class UploadApiOutcome<out T> {
    class UploadSuccess<T>(val uploadApiType: UploadApiType, val data: T) : UploadApiOutcome<T>()
    /**
     * Nothing as type argument lets both failures serve as UploadApiOutcome of any T, since T is
     * covariant.
     */
    class UploadApiFailure(val apiResponse: ApiResponse) : UploadApiOutcome<Nothing>()
    class UploadCodeFailure(val responseCode: ResponseCode, val msg: String) : UploadApiOutcome<Nothing>()
}
