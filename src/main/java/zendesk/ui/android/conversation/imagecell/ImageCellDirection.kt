/*
 * Maps each side and group place of an image cell to the bubble drawable that ImageCellView passes
 * to setBubble. Also lists the MIME types accepted for images.
 */
package zendesk.ui.android.conversation.imagecell

import androidx.annotation.DrawableRes
import zendesk.ui.android.R

/**
 * The side and group place of an image cell, with the bubble it is drawn in.
 */
public enum class ImageCellDirection(@DrawableRes internal val bubbleResource: Int) {
    INBOUND_SINGLE(R.drawable.zma_bubble_standalone_left),
    INBOUND_TOP(R.drawable.zma_bubble_part_of_group_top_left),
    INBOUND_MIDDLE(R.drawable.zma_bubble_part_of_group_middle_left),
    INBOUND_BOTTOM(R.drawable.zma_bubble_part_of_group_bottom_left),
    OUTBOUND_SINGLE(R.drawable.zma_bubble_standalone_right),
    OUTBOUND_TOP(R.drawable.zma_bubble_part_of_group_top_right),
    OUTBOUND_MIDDLE(R.drawable.zma_bubble_part_of_group_middle_right),
    OUTBOUND_BOTTOM(R.drawable.zma_bubble_part_of_group_bottom_right)
}

/**
 * The image types an image cell shows.
 */
public enum class ImageType(internal val mimeType: String) {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    WEBP("image/webp");

    public companion object {
        /**
         * Compares without case, so "IMAGE/PNG" is supported. "image/jpg" is not, since only
         * "image/jpeg" is listed.
         */
        public fun isSupported(mimeType: String): Boolean = values().any { it.mimeType.equals(mimeType, ignoreCase = true) }
    }
}
