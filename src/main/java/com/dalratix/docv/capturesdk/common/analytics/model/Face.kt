/*
 * Value type wrapping one face's bounding rectangle, compared by that rectangle.
 */
package com.dalratix.docv.capturesdk.common.analytics.model

import android.graphics.Rect

data class Face(val boundingBox: Rect)
