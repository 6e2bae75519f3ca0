package com.dalratix.docv.capturesdk.core.processor.model

/** The processing outcome kept with an uploaded image. */
data class Output(val metric: DetectionMetric)
