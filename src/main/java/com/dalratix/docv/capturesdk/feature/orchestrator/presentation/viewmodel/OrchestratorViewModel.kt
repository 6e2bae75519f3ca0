/*
 * Runs at most one capture per view model. The first start call launches the orchestrator in
 * viewModelScope, so clearing the view model cancels it, and the result code and intent land in
 * result for the activity to observe.
 */
package com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalratix.docv.capturesdk.core.external.camera.impl.DeviceCameraController
import com.dalratix.docv.capturesdk.di.DependencyGraphHolder
import kotlinx.coroutines.launch

/**
 * Runs the capture once for the activity, through the graph's orchestrator, and posts the
 * activity result.
 */
class OrchestratorViewModel(application: Application) : AndroidViewModel(application) {
    val result = MutableLiveData<Pair<Int, Intent>>()
    private var started = false

    fun start(sdkKey: String?, endpointHost: String?) {
        // A repeated call, for example after a rotation that keeps this view model, returns here
        // so the capture never runs twice.
        if (started) return
        started = true
        val graph = DependencyGraphHolder.getOrCreateGraph(getApplication())
        viewModelScope.launch {
            result.value = graph.orchestrator.capture(graph, DeviceCameraController(), sdkKey, endpointHost, this)
        }
    }
}
