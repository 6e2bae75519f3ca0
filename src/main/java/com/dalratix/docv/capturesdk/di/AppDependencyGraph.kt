/*
 * Builds the SDK's shared dependencies for one Application: a capture orchestrator, a network
 * repository, mutable view and selfie settings, and four TFLite model providers. Each lazy member
 * is built on first access and then reused for the life of this graph object. Each model provider
 * pairs an asset file name with a constant confidence provider and an output count. As a data
 * class, its equality and copy consider only application.
 */
package com.dalratix.docv.capturesdk.di

import android.app.Application
import com.dalratix.docv.capturesdk.common.config.model.Model
import com.dalratix.docv.capturesdk.common.network.repository.NetworkRepository
import com.dalratix.docv.capturesdk.common.utils.getDefaultSelfieRangeValues
import com.dalratix.docv.capturesdk.core.pipeline.model.SelfieRange
import com.dalratix.docv.capturesdk.core.provider.TfliteModelProvider
import com.dalratix.docv.capturesdk.core.provider.interfaces.ModelProvider
import com.dalratix.docv.capturesdk.feature.orchestrator.CaptureOrchestrator
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorDataSource
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorRepository
import com.dalratix.docv.capturesdk.feature.scanner.data.Container
import com.dalratix.docv.capturesdk.feature.scanner.data.Dimension
import com.dalratix.docv.capturesdk.feature.scanner.data.GuidingBox
import com.dalratix.docv.capturesdk.feature.scanner.data.ViewDimensions

/**
 * Data class implementing the [CaptureComponent] interface to provide concrete implementations
 * of the application's dependency graph components.
 *
 * This class serves as the concrete implementation of the dependency container,
 * managing the lazy initialization of its components.
 *
 * @property application The main Android [Application] instance that serves as the foundation
 *           for many system-level dependencies.
 */
internal data class AppDependencyGraph(
    override val application: Application,
) : CaptureComponent {
    override val orchestrator: CaptureOrchestrator by lazy {
        // Built in dependency order: the data source needs the application, the repository wraps
        // the data source, and the orchestrator takes the repository. All three are created
        // together on the first read of orchestrator.
        val dataSource = OrchestratorDataSource(
            application = application,
        )
        val repository = OrchestratorRepository(dataSource)
        CaptureOrchestrator(repository)
    }

    /**
     * A plain var rather than lazy, so callers can replace it at any time. It starts as a 1-by-1
     * container and a 1-by-1 guiding box at offset 0, 0 with a 1.0 by 1.0 dimension.
     */
    override var viewDimensions: ViewDimensions = ViewDimensions(
        Container(1, 1),
        GuidingBox(1, 1, 0, 0, Dimension(1.0, 1.0)),
        true,
    )
    /**
     * Also a var, set from getDefaultSelfieRangeValues() once when the graph is constructed.
     */
    override var selfieRanges: List<SelfieRange> = getDefaultSelfieRangeValues()

    override val networkRepository: NetworkRepository by lazy { NetworkRepositoryImpl() }

    /**
     * Model Providers' Dependencies
     */

    private val iddConfidence: ModelProvider<Float> by lazy { ModelProvider { 0.5F } }

    /**
     * The lazy caches only the provider. TfliteModelProvider.loadModel reads the asset again and
     * queries the confidence provider on every call, so callers that need one model instance
     * should keep the result.
     */
    private val iddModel: ModelProvider<Model> by lazy {
        TfliteModelProvider(
            application,
            "idd_model.tflite",
            iddConfidence,
            2,
        )
    }

    private val blurConfidence: ModelProvider<Float> by lazy { ModelProvider { 0.45F } }

    // Model providers for different ML inference tasks
    private val blurModel: ModelProvider<Model> by lazy {
        TfliteModelProvider(
            application,
            "blur_model.tflite",
            blurConfidence,
            1
        )
    }

    /**
     * A constant 0.0 threshold, passed unchanged into the light intensity Model.
     */
    private val lightIntensityConfidence: ModelProvider<Float> by lazy { ModelProvider { 0.0F } }

    private val lightIntensityModel: ModelProvider<Model> by lazy {
        TfliteModelProvider(
            application,
            "light_intensity_model.tflite",
            lightIntensityConfidence,
            1
        )
    }

    private val glareConfidence: ModelProvider<Float> by lazy { ModelProvider { 0.5F } }

    private val glareModel: ModelProvider<Model> by lazy {
        TfliteModelProvider(
            application,
            "glare_model.tflite",
            glareConfidence,
            2
        )
    }

    /**
     * The exposed names map to these assets: frameModelProvider to idd_model.tflite, threshold to
     * glare_model.tflite, selfieModelProvider to blur_model.tflite and qualityModelProvider to
     * light_intensity_model.tflite.
     */
    override val frameModelProvider: ModelProvider<Model>
        get() = iddModel

    /**
     * ML models for various quality checks during capture:
     */
    override val threshold: ModelProvider<Model>
        get() = glareModel

    override val selfieModelProvider: ModelProvider<Model>
        get() = blurModel

    override val qualityModelProvider: ModelProvider<Model>
        get() = lightIntensityModel
}
