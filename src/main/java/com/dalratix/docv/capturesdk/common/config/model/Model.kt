package com.dalratix.docv.capturesdk.common.config.model

import org.tensorflow.lite.support.model.Model as TfliteModel

/**
 * A loaded model with the confidence its results must reach and the number of class outputs.
 */
class Model(val tfliteModel: TfliteModel, val confidence: Float, val outputCount: Int)
