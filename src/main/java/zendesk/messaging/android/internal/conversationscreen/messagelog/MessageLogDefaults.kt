/*
 * Supplies do-nothing lambdas that the message log rendering builder uses as starting values for
 * several of its listeners, so a rendering built without setting those listeners can still call
 * them, and the calls have no effect.
 */
package zendesk.messaging.android.internal.conversationscreen.messagelog

import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.MessageAction
import zendesk.messaging.android.internal.model.MessageLogEntry
import zendesk.ui.android.conversation.carousel.CarouselAction
import zendesk.ui.android.conversation.form.DisplayedForm

internal val defaultReplyActionSelectedListener: (MessageAction.Reply) -> Unit = {}

internal val defaultFailedMessageClickedListener: (MessageLogEntry.MessageContainer) -> Unit = {}

/**
 * Discards both the field list and the message container, so a completed form triggers nothing
 * until another listener is set.
 */
internal val defaultFormCompletedListener: (List<Field>, MessageLogEntry.MessageContainer) -> Unit = { _, _ -> }

internal val defaultCarouselActionListener: (CarouselAction) -> Unit = {}

internal val defaultSendPostbackMessageListener: (String, String) -> Unit = { _, _ -> }

internal val defaultRetryLoadMoreClickedListener: () -> Unit = {}

internal val defaultFormFocusChangedListener: (Boolean) -> Unit = {}

internal val defaultFormDisplayedFieldsChangedListener: (DisplayedForm, String) -> Unit = { _, _ -> }
