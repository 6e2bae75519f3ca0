/*
 * Declares the two callbacks through which an upload reports its outcome.
 */
package com.dalratix.idplus.devicerisk.androidsdk.upload

import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixFingerprintResult

interface IUpload {

    fun uploadFinished(result: DalratixFingerprintResult)

    fun uploadError(errorMessage: String?)

}
