package zendesk.messaging.android.internal.conversationscreen.cache

import com.squareup.moshi.Moshi

/**
 * The conversation screen's cache, built around the SDK's [moshi].
 */
internal class ConversationScreenCache(val moshi: Moshi)
