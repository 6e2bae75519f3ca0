/*
 * Tags which call an UploadSuccess answers; only UPLOAD_END exists.
 */
package com.dalratix.docv.capturesdk.common.upload

enum class UploadApiType {
    UPLOAD_END,
}
