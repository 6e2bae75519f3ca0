package com.quavalio

import com.dalratix.docv.capturesdk.common.utils.ResultListener
import com.dalratix.docv.capturesdk.common.utils.ScanError
import com.dalratix.docv.capturesdk.common.utils.ScannedData

/**
 * Forwards the DocV scan outcome to Flutter over the activity's dalratixChannel as JSON strings.
 * That channel must already exist, which configureFlutterEngine ensures.
 */
class DocVResultHandler(private val activity: MainActivity) : ResultListener {
    override fun onError(scanError: ScanError) {
        // onError callback
        activity.dalratixChannel.invokeMethod("dalratixDocVError", activity.toJsonString(mapOf("statusCode" to scanError.statusCode.toString(),
            "errorMessage" to scanError.errorMessage,
            "sessionId" to scanError.sessionId)))
    }

    override fun onSuccess(scannedData: ScannedData) {
        // success callback
        activity.dalratixChannel.invokeMethod("dalratixDocVSuccess", activity.toJsonString(mapOf("docUUID" to scannedData.docUUID,
            "sessionID" to scannedData.sessionId)))
    }
}
