/*
 * Pairs a quick reply option state with an optional selection callback, both taken from a builder.
 * build passes the builder to the primary constructor, whose init copies its two values, and
 * toBuilder starts a new builder from a rendering so single values can be replaced. Unlike the
 * banner rendering, the callback has no default and stays null until set.
 */
package zendesk.ui.android.conversation.quickreply

public class QuickReplyRendering(builder: Builder) {

    public val onOptionSelected: ((optionId: String, optionText: String) -> Unit)?
    public val state: QuickReplyOptionState

    public constructor() : this(Builder())

    public fun toBuilder(): Builder = Builder(this)

    init {
        onOptionSelected = builder.getOnOptionSelected()
        state = builder.getState()
    }

    public class Builder {

        private var onOptionSelected: ((optionId: String, optionText: String) -> Unit)? = null
        private var state: QuickReplyOptionState = QuickReplyOptionState()

        public constructor()

        public constructor(rendering: QuickReplyRendering) : this() {
            onOptionSelected = rendering.onOptionSelected
            state = rendering.state
        }

        public fun setOnOptionSelected(onOptionSelected: ((optionId: String, optionText: String) -> Unit)?): Builder =
            apply { this.onOptionSelected = onOptionSelected }

        public fun getOnOptionSelected(): ((optionId: String, optionText: String) -> Unit)? =
            onOptionSelected

        /**
         * Replaces state with whatever stateUpdate returns from the current one; for example {
         * it.copy(text = "Yes") } keeps the id and colour.
         */
        public fun updateState(stateUpdate: (currentState: QuickReplyOptionState) -> QuickReplyOptionState): Builder =
            apply { state = stateUpdate(state) }

        public fun getState(): QuickReplyOptionState = state

        public fun build(): QuickReplyRendering = QuickReplyRendering(this)
    }
}
