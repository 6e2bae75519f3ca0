package zendesk.messaging.android.internal.conversationscreen.messagelog

import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.MessageAction
import zendesk.messaging.android.internal.DefaultUriHandler
import zendesk.messaging.android.internal.UriHandler
import zendesk.messaging.android.internal.model.MessageLogEntry
import zendesk.ui.android.conversation.carousel.CarouselAction
import zendesk.ui.android.conversation.form.DisplayedForm

/**
 * Rendering properties for the message log.
 *
 * @property replyActionSelectedListener A lambda called when a [MessageAction.Reply] is selected
 * @property failedMessageClickedListener A lambda called when an unsent message is clicked
 * @property uriHandler A delegate for handling URI interactions
 * @property carouselActionListener A lambda called when a carousel button is clicked
 * @property formCompletedListener A lambda called when a form action is completed
 * @property formDisplayedFieldsChangedListener A lambda called when the form displayed fields changed
 * @property sendPostbackMessageListener A lambda called when a postback button is clicked
 * @property loadMoreListener A lambda called when the conversation is scrolled to the top
 * @property retryLoadMoreClickedListener A lambda called when the retry load more button is clicked
 * @property formFocusChangedListener A lambda called when the focus of a form changes
 * @property seeLatestClickedListener A lambda called when users tap on "See latest" button.
 * @property text A string for the message log
 * @property state The rendering state of the messageLog
 */

public class MessageLogRendering public constructor(builder: MessageLogRenderingBuilder) {
    /**
     * Every property is read from the builder once, at construction. Changing the builder after
     * build() never alters a rendering that already exists.
     */
    internal val replyActionSelectedListener: (MessageAction.Reply) -> Unit = builder.replyActionSelectedListener
    internal val failedMessageClickedListener: (MessageLogEntry.MessageContainer) -> Unit = builder.failedMessageClickedListener
    internal val uriHandler: UriHandler = builder.uriHandler
    internal val carouselActionListener: (CarouselAction) -> Unit = builder.carouselActionListener
    internal val formCompletedListener: (List<Field>, MessageLogEntry.MessageContainer) -> Unit = builder.formCompletedListener
    internal val formFocusChangedListener: (Boolean) -> Unit = builder.formFocusChangedListener
    internal val formDisplayedFieldsChangedListener: (DisplayedForm, String) -> Unit = builder.formDisplayedFieldsChangedListener
    internal val loadMoreListener: (Boolean) -> Unit = builder.loadMoreListener
    internal val retryLoadMoreClickedListener: () -> Unit = builder.retryLoadMoreClickedListener
    internal val seeLatestClickedListener: () -> Unit = builder.seeLatestClickedListener
    internal val sendPostbackMessageListener: (String, String) -> Unit = builder.sendPostbackMessageListener
    public val enabled: Boolean = builder.enabled
    public val text: String = builder.text
    public val state: MessageLogState = builder.state

    /**
     * Equivalent to building an untouched builder: every listener is a no-op, uriHandler is
     * DefaultUriHandler, enabled is false, text is empty and state is a default MessageLogState.
     */
    public constructor() : this(MessageLogRenderingBuilder())

    /**
     * The returned builder copies every property except carouselActionListener,
     * formCompletedListener and sendPostbackMessageListener, which go back to their no-op
     * defaults. Callers of toBuilder() that rely on those three must set them again before
     * build().
     */
    internal fun toBuilder(): MessageLogRenderingBuilder = MessageLogRenderingBuilder(this)

    /**
     * Builder for [MessageLogRendering].
     */
    public class MessageLogRenderingBuilder() {
        // Setters are private, so these fields change only through the set and update methods.
        // Each of those methods returns this builder for chaining.
        public var replyActionSelectedListener: (MessageAction.Reply) -> Unit = defaultReplyActionSelectedListener
            private set
        public var failedMessageClickedListener: (MessageLogEntry.MessageContainer) -> Unit = defaultFailedMessageClickedListener
            private set
        public var uriHandler: UriHandler = DefaultUriHandler
            private set
        public var formCompletedListener: (List<Field>, MessageLogEntry.MessageContainer) -> Unit = defaultFormCompletedListener
            private set
        public var carouselActionListener: (CarouselAction) -> Unit = defaultCarouselActionListener
            private set
        public var formFocusChangedListener: (Boolean) -> Unit = defaultFormFocusChangedListener
            private set
        public var state: MessageLogState = MessageLogState()
            private set
        public var formDisplayedFieldsChangedListener: (DisplayedForm, String) -> Unit = defaultFormDisplayedFieldsChangedListener
            private set
        // These three defaults are inline no-ops rather than shared values from
        // MessageLogDefaults. They behave the same as the shared defaults.
        public var retryLoadMoreClickedListener: () -> Unit = {}
            private set
        public var seeLatestClickedListener: () -> Unit = {}
            private set
        public var loadMoreListener: (Boolean) -> Unit = {}
            private set
        public var text: String = ""
            private set
        public var sendPostbackMessageListener: (String, String) -> Unit = defaultSendPostbackMessageListener
            private set
        public var enabled: Boolean = false
            private set

        // Carousel, form completed and postback listeners keep their defaults here
        internal constructor(rendering: MessageLogRendering) : this() {
            // The primary constructor runs first and sets every default. The values below then
            // overwrite those defaults with the ones taken from the rendering.
            replyActionSelectedListener = rendering.replyActionSelectedListener
            failedMessageClickedListener = rendering.failedMessageClickedListener
            uriHandler = rendering.uriHandler
            formFocusChangedListener = rendering.formFocusChangedListener
            formDisplayedFieldsChangedListener = rendering.formDisplayedFieldsChangedListener
            loadMoreListener = rendering.loadMoreListener
            retryLoadMoreClickedListener = rendering.retryLoadMoreClickedListener
            seeLatestClickedListener = rendering.seeLatestClickedListener
            enabled = rendering.enabled
            text = rendering.text
            state = rendering.state
        }

        // Each call creates a new rendering from the builder's current values. The builder stays
        // usable for further builds.
        public fun build(): MessageLogRendering = MessageLogRendering(this)

        /**
         * Set the currently displayed messageLog state.
         */
        public fun updateState(
            stateUpdate: MessageLogState.() -> MessageLogState
        ): MessageLogRenderingBuilder = apply {
            // The lambda runs with the current state as receiver, and its result replaces that
            // state. Successive updateState calls therefore compose in call order, starting from a
            // default MessageLogState.
            state = state.stateUpdate()
        }

        /**
         * Set the [carouselActionListener].
         *
         * @param onCarouselAction A lambda called when a carousel action is clicked.
         */
        public fun setCarouselActionListener(
            onCarouselAction: (CarouselAction) -> Unit
        ): MessageLogRenderingBuilder = apply {
            this.carouselActionListener = onCarouselAction
        }

        /**
         * Set the [failedMessageClickedListener].
         *
         * @param onFailedMessageClicked A lambda called when a failed message is clicked.
         */
        public fun setFailedMessageClickedListener(
            onFailedMessageClicked: (MessageLogEntry.MessageContainer) -> Unit
        ): MessageLogRenderingBuilder = apply {
            this.failedMessageClickedListener = onFailedMessageClicked
        }

        /**
         * Set the [formCompletedListener].
         *
         * @param onFormCompleted A lambda called when a form action is completed.
         */
        public fun setFormCompletedListener(
            onFormCompleted: (List<Field>, MessageLogEntry.MessageContainer) -> Unit
        ): MessageLogRenderingBuilder = apply {
            this.formCompletedListener = onFormCompleted
        }

        /**
         * Set the [formDisplayedFieldsChangedListener].
         *
         * @param onFormDisplayedFieldsChanged A lambda called when the form displayed fields changed.
         */
        public fun setFormDisplayedFieldsChangedListener(
            onFormDisplayedFieldsChanged: (DisplayedForm, String) -> Unit
        ): MessageLogRenderingBuilder = apply {
            this.formDisplayedFieldsChangedListener = onFormDisplayedFieldsChanged
        }

        /**
         * Set the [formFocusChangedListener].
         *
         * @param onFormFocusChangedListener A lambda called when the form has focus changed.
         */
        public fun setFormFocusChangedListener(
            onFormFocusChangedListener: (Boolean) -> Unit
        ): MessageLogRenderingBuilder = apply {
            this.formFocusChangedListener = onFormFocusChangedListener
        }

        /**
         * Set the [loadMoreListener].
         *
         * @param onLoadMoreListener A lambda called when the message log is scrolled at top.
         */
        public fun setLoadMoreListener(
            onLoadMoreListener: (Boolean) -> Unit
        ): MessageLogRenderingBuilder = apply {
            this.loadMoreListener = onLoadMoreListener
        }

        /**
         * Set the [replyActionSelectedListener].
         *
         * @param onReplyActionSelected A lambda called when a reply action is clicked.
         */
        public fun setReplyActionSelectedListener(
            onReplyActionSelected: (MessageAction.Reply) -> Unit
        ): MessageLogRenderingBuilder = apply {
            this.replyActionSelectedListener = onReplyActionSelected
        }

        /**
         * Set the [retryLoadMoreClickedListener].
         *
         * @param onRetryLoadMoreClickedListener A lambda called when the retry load more action is
         * clicked.
         */
        public fun setRetryLoadMoreClickedListener(
            onRetryLoadMoreClickedListener: () -> Unit
        ): MessageLogRenderingBuilder = apply {
            this.retryLoadMoreClickedListener = onRetryLoadMoreClickedListener
        }

        /**
         * Set the [seeLatestClickedListener].
         */
        public fun setSeeLatestClickedListener(
            onSeeLatestClickedListener: () -> Unit
        ): MessageLogRenderingBuilder = apply {
            this.seeLatestClickedListener = onSeeLatestClickedListener
        }

        /**
         * Set the [sendPostbackMessageListener].
         *
         * @param onSendPostbackMessage A lambda called when a postback action is clicked.
         */
        public fun setSendPostbackMessageListener(
            onSendPostbackMessage: (String, String) -> Unit
        ): MessageLogRenderingBuilder = apply {
            this.sendPostbackMessageListener = onSendPostbackMessage
        }

        /**
         * Set the [uriHandler].
         */
        public fun setUriHandler(
            uriHandler: UriHandler
        ): MessageLogRenderingBuilder = apply {
            this.uriHandler = uriHandler
        }
    }
}
