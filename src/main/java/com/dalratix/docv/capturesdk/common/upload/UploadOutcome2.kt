package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse

/**
 * Outcome of an upload call: success with data, a failure carrying an [ApiResponse],
 * or a failure carrying a [ResponseCode] and message.
 */
sealed class UploadOutcome2<out T> {
    class UploadSuccess<T>(val uploadApiType: UploadApiType, val data: T) : UploadOutcome2<T>()
    /**
     * Nothing as type argument lets both failures serve as UploadOutcome2 of any T, since T is
     * covariant.
     */
    class UploadApiFailure(val apiResponse: ApiResponse) : UploadOutcome2<Nothing>()
    class UploadCodeFailure(val responseCode: ResponseCode, val msg: String) : UploadOutcome2<Nothing>()
}
