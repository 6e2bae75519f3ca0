package com.dalratix.docv.capturesdk.common.upload

/**
 * Runs [UploadTask.upload] and forwards its results to an [UploadListener].
 */
class UploadImageCoroutine(
    private val task: UploadTask,
    private val listener: UploadListener,
) {
    /**
     * Each call wraps the listener in a new adapter, which receives every outcome.
     */
    suspend fun execute() = task.upload(UploadCallbackAdapter(listener))
}
