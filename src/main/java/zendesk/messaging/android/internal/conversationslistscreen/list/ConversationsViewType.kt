/*
 * Row kinds; ordinals serve as RecyclerView view-type ids, so order matters.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

internal enum class ConversationsViewType {
    CONVERSATION,
    LOAD_MORE
}
