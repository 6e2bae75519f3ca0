package zendesk.ui.android.conversation.imagecell

import android.net.Uri
import androidx.annotation.ColorInt
import zendesk.ui.android.conversation.actionbutton.ActionButton

/**
 * An image message: the image at [imageUri], shown from [localUri] when this device has it.
 */
public data class ImageCellState(
    val imageUri: Uri? = null,
    val localUri: Uri? = null,
    val mimeType: String? = null,
    val messageText: String? = null,
    val actions: List<ActionButton>? = null,
    @ColorInt val textColor: Int = 0,
    @ColorInt val errorColor: Int = 0,
    @ColorInt val backgroundColor: Int = 0,
    @ColorInt val actionButtonBorderColor: Int = 0,
    @ColorInt val actionButtonBackgroundDisabledColor: Int = 0,
    val errorText: String = "",
    val direction: ImageCellDirection = ImageCellDirection.INBOUND_SINGLE,
    val isFailed: Boolean = false,
    val isPending: Boolean = false,
)
