/*
 * State of an UploadImage's upload; a new image starts PENDING.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

enum class UploadStatus {
    PENDING,
    SUCCESS,
    ERROR,
}
