/*
 * Lists the three kinds of banner a state can name.
 */
package zendesk.ui.android.common.buttonbanner

public enum class ButtonBannerViewType {
    NEW_MESSAGES,
    SEE_LATEST,
    FAILED_BANNER
}
