/*
 * start stores the SDK key and clears the session id, so a new capture never sends an old session
 * id. The fields are volatile, so writes show on every thread.
 */
package com.dalratix.docv.capturesdk.common.session

/**
 * The current capture's SDK key (primary data) and backend session id (step data).
 */
internal object SessionManager {
    @Volatile
    private var sdkKey: String? = null

    @Volatile
    private var sessionId: String? = null

    fun start(sdkKey: String?) {
        this.sdkKey = sdkKey
        sessionId = null
    }

    fun setStepData(sessionId: String?) {
        this.sessionId = sessionId
    }

    fun getPrimaryData(): String? = sdkKey

    fun getStepData(): String? = sessionId
}
