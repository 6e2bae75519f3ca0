package com.dalratix.docv.capturesdk.core.provider

import android.content.Context
import com.dalratix.docv.capturesdk.common.config.model.Model
import com.dalratix.docv.capturesdk.core.provider.interfaces.ModelProvider
import org.tensorflow.lite.support.model.Model as TfliteModel

/**
 * An implementation of [ModelProvider] that loads a TensorFlow Lite model
 * from the assets folder and wraps it along with its confidence threshold and output count.
 *
 * It uses the TensorFlow Lite Support Library to load models.
 *
 * @property context The application context used to access assets.
 * @property defaultModelFileName The name of the TFLite model file in the assets folder.
 * @property confidenceProvider A provider for the confidence threshold used during inference.
 * @property outputCount The output count passed on to the [Model].
 *
 * @see ModelProvider
 * @see Model
 */
class TfliteModelProvider(
    private val context: Context,
    private val defaultModelFileName: String,
    private val confidenceProvider: ModelProvider<Float>,
    private val outputCount: Int,
) : ModelProvider<Model> {
    /**
     * Loads the TFLite model with default options.
     *
     * @return A [Model] instance that includes:
     * - The loaded TFLite model
     * - A float confidence threshold
     * - The output count
     */
    override fun loadModel(): Model {
        // Each call re-reads the asset and builds a new interpreter model with default options, so
        // callers should keep the result rather than call this per frame.
        val tfliteModel = TfliteModel.createModel(context, defaultModelFileName, TfliteModel.Options.Builder().build())
        // The threshold is fetched on every load, so a provider that returns a different value is
        // picked up the next time the model is loaded.
        val confidence = confidenceProvider.loadModel()
        return Model(tfliteModel, confidence, outputCount)
    }
}
