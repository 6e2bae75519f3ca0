/*
 * Models a carousel for the UI: items are cards with a title, description, media and actions, and
 * each action carries its own click listener, which receives that action when tapped.
 * CarouselCellStyle gathers the colours and sizes the carousel is drawn with.
 */
package zendesk.ui.android.conversation.carousel

import androidx.annotation.ColorInt

/**
 * A button of a carousel card; a tap hands the action to its [clickListener].
 */
public sealed class CarouselAction {
    public abstract val id: String
    public abstract val text: String
    /**
     * Takes the tapped action, so one listener can serve several actions and tell them apart.
     */
    public abstract val clickListener: (CarouselAction) -> Unit

    /**
     * Because they hold a lambda, these data classes compare listeners by reference: two actions
     * with equal texts but different listener instances are not equal.
     */
    public data class Link(
        override val id: String,
        override val text: String,
        override val clickListener: (CarouselAction) -> Unit,
        val url: String,
    ) : CarouselAction()

    public data class Postback(
        override val id: String,
        override val text: String,
        override val clickListener: (CarouselAction) -> Unit,
        val isLoading: Boolean,
    ) : CarouselAction()

    /** Shown disabled. */
    public data class Unsupported(
        override val id: String,
        override val text: String,
        override val clickListener: (CarouselAction) -> Unit,
    ) : CarouselAction()
}

/**
 * Sealed with a single kind, Item, so a when over it needs only that branch.
 */
public sealed class CarouselCellData {
    /** A card: its texts, image and buttons. */
    public data class Item(
        val title: String,
        val description: String?,
        val mediaUrl: String?,
        val mediaType: String?,
        val actions: List<CarouselAction>,
    ) : CarouselCellData()
}

/**
 * The carousel's colours; [textMargin] (pixels) keeps the card texts clear of the arrows.
 */
public data class CarouselCellStyle(
    @ColorInt val navigationButtonColor: Int = 0,
    @ColorInt val navigationIconColor: Int = 0,
    @ColorInt val descriptionTextColor: Int = 0,
    @ColorInt val textColor: Int = 0,
    val textMargin: Int = 0,
    @ColorInt val backgroundColor: Int = 0,
    @ColorInt val buttonTextColor: Int = 0,
    @ColorInt val buttonDisabledTextColor: Int = 0,
    val isAvatarVisible: Boolean = false,
    @ColorInt val disabledBackgroundColor: Int = 0,
    @ColorInt val actionBackgroundColor: Int = 0,
)
