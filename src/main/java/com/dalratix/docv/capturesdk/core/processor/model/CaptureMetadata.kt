package com.dalratix.docv.capturesdk.core.processor.model

import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType

/** How a picture was taken. */
data class CaptureMetadata(val captureType: CaptureType)
