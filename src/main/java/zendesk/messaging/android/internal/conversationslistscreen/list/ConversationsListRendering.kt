/*
 * Immutable bundle of click callbacks, load-more status, a last-item-scrolled callback and list
 * state, built through a Builder. toBuilder copies every value into a fresh Builder, so a caller
 * can change a few and build a new rendering while the old one stays as it was. Unset values
 * default to no-op lambdas, NONE status and an empty ConversationsListState.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

import zendesk.messaging.android.internal.model.ConversationEntry.ConversationItem
import zendesk.messaging.android.internal.model.ConversationEntry.LoadMore
import zendesk.messaging.android.internal.model.ConversationEntry.LoadMoreStatus

internal class ConversationsListRendering(builder: Builder) {

    /**
     * Builds a rendering with all defaults.
     */
    constructor() : this(Builder())

    val onListItemClick: (ConversationItem) -> Unit = builder.onListItemClick
    val onRetryItemClick: (LoadMore) -> Unit = builder.onRetryItemClick
    val loadMoreStatus: LoadMoreStatus = builder.loadMoreStatus
    val onLastItemScrolled: () -> Unit = builder.onLastItemScrolled
    val state: ConversationsListState = builder.state

    class Builder {

        var onListItemClick: (ConversationItem) -> Unit = { }
            /**
             * Setters are private so values change only through the chained set methods and the
             * copy constructor.
             */
            private set

        var onRetryItemClick: (LoadMore) -> Unit = { }
            private set

        var loadMoreStatus: LoadMoreStatus = LoadMoreStatus.NONE
            private set
        var onLastItemScrolled: () -> Unit = { }
            private set
        var state: ConversationsListState = ConversationsListState()
            private set

        constructor()

        /**
         * Copies each field, so calling build() with no changes yields a rendering holding the
         * same values.
         */
        constructor(rendering: ConversationsListRendering) : this() {
            onListItemClick = rendering.onListItemClick
            onRetryItemClick = rendering.onRetryItemClick
            loadMoreStatus = rendering.loadMoreStatus
            onLastItemScrolled = rendering.onLastItemScrolled
            state = rendering.state
        }

        fun setOnListItemClick(onListItemClickLambda: (ConversationItem) -> Unit): Builder =
            apply { this.onListItemClick = onListItemClickLambda }

        fun setOnRetryItemClick(onRetryItemClickLambda: (LoadMore) -> Unit): Builder =
            apply { this.onRetryItemClick = onRetryItemClickLambda }

        fun setOnLastItemScrolled(onLastItemScrolled: () -> Unit): Builder =
            apply { this.onLastItemScrolled = onLastItemScrolled }

        /**
         * Applies a transform to the current state, so calls chain: a second update receives the
         * first update's result.
         */
        fun updateState(stateUpdate: (ConversationsListState) -> ConversationsListState): Builder =
            apply { state = stateUpdate(state) }

        fun build(): ConversationsListRendering = ConversationsListRendering(this)
    }

    fun toBuilder(): Builder =
        Builder(this)
}
