/*
 * Holds a banner's click and dismiss callbacks together with its display state, all fixed once
 * built. Builder.build passes the builder to the primary constructor, and init copies the
 * builder's three values, so changing the builder afterwards does not alter a rendering already
 * built. toBuilder starts a new builder from a rendering's values, so a caller can replace one
 * value and build again while keeping the rest.
 */
package zendesk.ui.android.common.buttonbanner

import zendesk.logger.Logger

public class ButtonBannerRendering(builder: Builder) {

    public val onViewDismissed: () -> Unit
    public val onViewClicked: () -> Unit
    public val state: ButtonBannerState

    public constructor() : this(Builder())

    public fun toBuilder(): Builder = Builder(this)

    init {
        onViewDismissed = builder.getOnViewDismissed()
        onViewClicked = builder.getOnViewClicked()
        state = builder.getState()
    }

    public class Builder {

        private var onViewDismissed: () -> Unit
        private var onViewClicked: () -> Unit
        private var state: ButtonBannerState

        public constructor() {
            // Defaults only log that no handler was set
            onViewDismissed = {
                Logger.log("UnreadMessagesRendering", "UnreadMessagesRendering#onViewDismissed == null")
            }
            onViewClicked = {
                Logger.log("UnreadMessagesRendering", "UnreadMessagesRendering#onViewClicked == null")
            }
            state = ButtonBannerState()
        }

        /**
         * Runs the no-argument constructor first, so the logging defaults are set and then
         * replaced by the rendering's values.
         */
        public constructor(rendering: ButtonBannerRendering) : this() {
            onViewDismissed = rendering.onViewDismissed
            onViewClicked = rendering.onViewClicked
            state = rendering.state
        }

        public fun getOnViewDismissed(): () -> Unit = onViewDismissed
        public fun getOnViewClicked(): () -> Unit = onViewClicked
        public fun getState(): ButtonBannerState = state

        /**
         * Passes the current state to stateUpdate and keeps what it returns; for example {
         * it.copy(isVisible = true) } changes only visibility and leaves text and colours as they
         * were.
         */
        public fun updateState(stateUpdate: (currentState: ButtonBannerState) -> ButtonBannerState): Builder =
            apply { state = stateUpdate(state) }

        public fun setOnViewDismissed(onViewDismissed: () -> Unit): Builder =
            apply { this.onViewDismissed = onViewDismissed }

        public fun setOnViewClicked(onViewClicked: () -> Unit): Builder =
            apply { this.onViewClicked = onViewClicked }

        public fun build(): ButtonBannerRendering = ButtonBannerRendering(this)
    }
}
