/*
 * The dependency graph that the capture code reads: the application, the orchestrator, the network
 * repository, the model providers and two mutable settings. MlFrameDetector loads its model from
 * frameModelProvider once per instance.
 */
package com.dalratix.docv.capturesdk.di

import android.app.Application
import com.dalratix.docv.capturesdk.common.config.model.Model
import com.dalratix.docv.capturesdk.common.network.repository.NetworkRepository
import com.dalratix.docv.capturesdk.core.pipeline.model.SelfieRange
import com.dalratix.docv.capturesdk.core.provider.interfaces.ModelProvider
import com.dalratix.docv.capturesdk.feature.orchestrator.CaptureOrchestrator
import com.dalratix.docv.capturesdk.feature.scanner.data.ViewDimensions

/**
 * The component for the capture framework.
 */
interface CaptureComponent {

    val application: Application

    val orchestrator: CaptureOrchestrator

    /**
     * Read at every takePicture call, so a change applies to the next picture taken.
     */
    var viewDimensions: ViewDimensions

    val networkRepository: NetworkRepository

    /**
     * The quality, frame and selfie providers and threshold all return ModelProvider<Model>.
     * The compiler cannot catch one being used in place of another, so choose by getter.
     */
    val qualityModelProvider: ModelProvider<Model>

    val frameModelProvider: ModelProvider<Model>

    val selfieModelProvider: ModelProvider<Model>

    val threshold: ModelProvider<Model>

    var selfieRanges: List<SelfieRange>

}
