/*
 * A min and max pair; the component keeps a mutable list of them.
 */
package com.dalratix.docv.capturesdk.core.pipeline.model

data class SelfieRange(val min: Int, val max: Int)
