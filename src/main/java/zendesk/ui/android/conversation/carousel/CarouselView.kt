/*
 * Draws a carousel message as an avatar, a horizontal strip of cards and two arrows that page
 * through the strip. render runs the caller's update function on the held state, then redraws
 * everything from the result. The avatar tint, the arrow colours and the card list are set again
 * on every call. The cards are thrown away and rebuilt rather than updated. Avatar and card images
 * load only when their text parses as an HTTP or HTTPS URL.
 */
package zendesk.ui.android.conversation.carousel

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import zendesk.ui.android.R
import zendesk.ui.android.conversation.avatar.AvatarImageState
import zendesk.ui.android.dp
import zendesk.ui.android.paddedTextView
import zendesk.ui.android.setBubble
import zendesk.ui.android.showImageFrom

/**
 * The cards of a carousel message, with the sender's [avatar] and the [style] they are drawn in.
 */
public data class CarouselCellState(
    val cellData: List<CarouselCellData> = emptyList(),
    val avatar: AvatarImageState? = null,
    val style: CarouselCellStyle = CarouselCellStyle(),
)

/**
 * An avatar, the cards side by side in a scroller, and two arrows that page through them.
 */
public class CarouselView(context: Context) : LinearLayout(context) {
    /**
     * Kept between calls so that render's update function starts from the previous state, as in
     * state.copy(avatar = null).
     */
    internal var state = CarouselCellState()
        private set
    private val avatarView = ImageView(context).apply { layoutParams = LayoutParams(context.dp(32), context.dp(32)) }
    private val cardsView = LinearLayout(context)
    private val scroller = HorizontalScrollView(context).apply { addView(cardsView) }
    private val previousView = arrow("\u2039", -1)
    private val nextView = arrow("\u203A", 1)

    init {
        // LinearLayout is horizontal by default, so this order puts the avatar first, then the
        // back arrow, the scrolling cards and the forward arrow.
        listOf(avatarView, previousView, scroller, nextView).forEach { addView(it) }
    }

    public fun render(stateUpdate: (CarouselCellState) -> CarouselCellState) {
        state = stateUpdate(state)
        val style = state.style
        val avatar = state.avatar
        // GONE rather than INVISIBLE, so a hidden avatar takes no room in the row.
        avatarView.visibility = if (style.isAvatarVisible && avatar != null) VISIBLE else GONE
        avatarView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(avatar?.backgroundColor ?: 0)
        }
        avatarView.contentDescription = avatar?.uri
        avatar?.uri?.toHttpUrlOrNull()?.let { avatarView.showImageFrom(it) {} }
        listOf(previousView, nextView).forEach {
            it.setTextColor(style.navigationIconColor)
            it.backgroundTintList = ColorStateList.valueOf(style.navigationButtonColor)
        }
        cardsView.removeAllViews()
        // Only Item entries become cards; any other kind of cell data is skipped.
        state.cellData.filterIsInstance<CarouselCellData.Item>().forEach { cardsView.addView(card(it, style)) }
    }

    private fun card(item: CarouselCellData.Item, style: CarouselCellStyle) = LinearLayout(context).apply {
        orientation = VERTICAL
        setBubble(R.drawable.zma_bubble_standalone_left, style.backgroundColor)
        item.mediaUrl?.toHttpUrlOrNull()?.let { url ->
            addView(ImageView(context).apply {
                layoutParams = LayoutParams(context.dp(200), context.dp(150))
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = item.mediaUrl
                showImageFrom(url) { visibility = GONE }
            })
        }
        addView(text(item.title, style.textColor, style.textMargin))
        item.description?.let { addView(text(it, style.descriptionTextColor, style.textMargin)) }
        item.actions.forEach { action ->
            addView(Button(context).apply {
                text = action.text
                // Disabled for an Unsupported action and for a Postback whose isLoading is true;
                // the text and background colours below follow this flag.
                isEnabled = action !is CarouselAction.Unsupported && !(action is CarouselAction.Postback && action.isLoading)
                setTextColor(if (isEnabled) style.buttonTextColor else style.buttonDisabledTextColor)
                backgroundTintList = ColorStateList.valueOf(
                    if (isEnabled) style.actionBackgroundColor else style.disabledBackgroundColor
                )
                // The listener is set on every button, but Android delivers no clicks to a
                // disabled view, so only enabled actions reach their clickListener.
                setOnClickListener { action.clickListener(action) }
            })
        }
    }

    private fun text(value: String, color: Int, margin: Int): TextView = context.paddedTextView().apply {
        text = value
        setTextColor(color)
        // The margin replaces only the left padding; the other sides keep the padding that
        // paddedTextView gave.
        setPadding(margin, paddingTop, paddingRight, paddingBottom)
    }

    private fun arrow(label: String, step: Int) = context.paddedTextView().apply {
        text = label
        setBackgroundResource(R.drawable.zma_bubble_standalone_left)
        // Scrolls one full scroller width per tap. With a 600 px wide scroller, the back arrow
        // (step -1) moves by -600 and the forward arrow by 600. The scroll view stops at either
        // end.
        setOnClickListener { scroller.smoothScrollBy(step * scroller.width, 0) }
    }
}
