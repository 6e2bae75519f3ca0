/*
 * Names the backend call an ApiResponse describes, such as UPLOAD_END.
 */
package com.dalratix.docv.capturesdk.common.network.model

enum class ApiType {
    START_SESSION,
    IMAGE_UPLOAD,
    UPLOAD_STATUS,
    UPLOAD_END,
}
