/*
 * Binds a load-more entry to a LoadMoreView by rewriting the view's rendering with a retry
 * callback and with text, colors and status taken from the entry.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

import androidx.core.content.ContextCompat
import zendesk.messaging.R
import zendesk.messaging.android.internal.model.ConversationEntry
import zendesk.ui.android.common.loadmore.LoadMoreRendering
import zendesk.ui.android.common.loadmore.LoadMoreState
import zendesk.ui.android.common.loadmore.LoadMoreView

internal class LoadMoreViewHolder(
    private val loadMoreView: LoadMoreView,
    val onRetryClicked: ((ConversationEntry.LoadMore) -> Unit)?
) : BaseConversationViewHolder(loadMoreView) {

    fun bind(loadMoreEntry: ConversationEntry.LoadMore) {
        // Starts from the view's current rendering via toBuilder, applies the block, then
        // rebuilds, so values the block leaves alone persist.
        fun updateRendering(block: LoadMoreRendering.Builder.() -> Unit) {
            return loadMoreView.updateRendering {
                it.toBuilder().apply {
                    block()
                }.build()
            }
        }

        updateRendering {
            // The callback captures this entry, so a retry reports the entry most recently bound
            // to this holder.
            onRetryClicked { this@LoadMoreViewHolder.onRetryClicked?.invoke(loadMoreEntry) }

            updateState { state ->
                state.copy(
                    text = loadMoreEntry.text,
                    iconColor = ContextCompat.getColor(itemView.context, R.color.iconColor),
                    textColor = ContextCompat.getColor(itemView.context, R.color.textColor),
                    loadingMoreStatus = when (loadMoreEntry.status) {
                        // Maps the entry's status one-to-one onto the view's status enum.
                        ConversationEntry.LoadMoreStatus.LOADING -> LoadMoreState.Status.LOADING
                        ConversationEntry.LoadMoreStatus.FAILED -> LoadMoreState.Status.FAILED
                        ConversationEntry.LoadMoreStatus.NONE -> LoadMoreState.Status.NONE
                    }
                )
            }
        }
    }
}
