package com.dalratix.docv.capturesdk.feature.scanner.data

/** Size of the camera view, in pixels. */
data class Container(val width: Int, val height: Int)

/** Size of any bitmap or view, in pixels. */
data class Dimension(val w: Double, val h: Double)

/** The box the user fits the document into, in pixels of its parent view. */
data class GuidingBox(
    val width: Int,
    val height: Int,
    val leftTopX: Int,
    val leftTopY: Int,
    val parentDimension: Dimension
)

/**
 * The camera view, its guiding box, and whether these are the placeholder values set before the
 * views are laid out.
 */
data class ViewDimensions(val container: Container, val guidingBox: GuidingBox, val isDefault: Boolean)
