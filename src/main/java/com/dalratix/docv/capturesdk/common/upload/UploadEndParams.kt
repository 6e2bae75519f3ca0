/*
 * Groups what an upload-end step needs: the repository, a coroutine scope and the request body.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadEndRequest
import com.dalratix.docv.capturesdk.common.network.repository.StepUpRepository
import kotlinx.coroutines.CoroutineScope

internal class UploadEndParams(
    val stepUpRepository: StepUpRepository,
    val updateCoroutineScope: CoroutineScope,
    val uploadEndRequest: UploadEndRequest
)
