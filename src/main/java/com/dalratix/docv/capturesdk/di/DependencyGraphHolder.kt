package com.dalratix.docv.capturesdk.di

import android.app.Application

/**
 * Singleton holder for [CaptureComponent] instance.
 * Provides a globally accessible source of dependencies for:
 * - Network services
 * - ML models
 */
internal object DependencyGraphHolder {
    /**
     * Never cleared once set.
     */
    private var graph: CaptureComponent? = null

    /**
     * Returns an existing [CaptureComponent] instance or creates a new one
     * if this is the first invocation.
     */
    fun getOrCreateGraph(application: Application): CaptureComponent {
        // Only the first call's application is kept; later arguments are ignored.
        if (graph == null) {
            graph = AppDependencyGraph(application)
        }
        return graph!!
    }
}
