/*
 * Describes how a button banner looks: its type, plain or styled text, visibility, colours and
 * animation. Every field has a default, so copy can change just a few.
 */
package zendesk.ui.android.common.buttonbanner

import android.text.Spanned
import androidx.annotation.ColorInt

public data class ButtonBannerState(
    val viewType: ButtonBannerViewType? = null,
    val text: String? = "",
    val isVisible: Boolean? = false,
    @ColorInt val textColor: Int? = null,
    @ColorInt val backgroundColor: Int? = null,
    @ColorInt val buttonsBackgroundColor: Int? = null,
    val styledText: Spanned? = null,
    val shouldAnimate: Boolean = false
)
