/*
 * Holds the state of the message log: its entries, form fields keyed by string, and flags for
 * scrolling, announcing a message, showing the latest view and showing a postback error banner
 * with its text.
 */
package zendesk.messaging.android.internal.conversationscreen.messagelog

import zendesk.messaging.android.internal.model.MessageLogEntry
import zendesk.ui.android.conversation.form.DisplayedField

public data class MessageLogState(
    val messageLogEntryList: List<MessageLogEntry> = emptyList(),
    val shouldScrollToBottom: Boolean = false,
    val mapOfDisplayedFields: Map<String, DisplayedField> = mutableMapOf(),
    val shouldAnnounceMessage: Boolean = false,
    val shouldSeeLatestViewVisible: Boolean = false,
    val showPostbackErrorBanner: Boolean = false,
    val postbackErrorText: String = "",
)
