/*
 * Robolectric tests that a button banner and a quick reply rendering come back whole from a
 * toBuilder() round trip. Handlers set on the builder are kept, and state built by chained
 * updateState calls is carried over. A handler never set behaves as the test expects: the banner's
 * dismissal falls to a logged default, and the quick reply's selection is null.
 */
package zendesk.ui.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import zendesk.ui.android.common.buttonbanner.ButtonBannerRendering
import zendesk.ui.android.common.buttonbanner.ButtonBannerViewType
import zendesk.ui.android.conversation.quickreply.QuickReplyRendering

@RunWith(RobolectricTestRunner::class)
class RenderingsTest {

    @Test
    fun bannerKeepsHandlersAndStateThroughToBuilderAndItsDefaultsLog() {
        val clicks = mutableListOf<String>()
        val banner = ButtonBannerRendering.Builder()
            .setOnViewClicked { clicks += "clicked" }
            .updateState { it.copy(viewType = ButtonBannerViewType.SEE_LATEST, isVisible = true) }
            .updateState { it.copy(text = "See latest") }
            .build()
        val copy = banner.toBuilder().build()
        copy.onViewClicked()
        // onViewDismissed was never set, so this call must reach the default, whose only visible
        // trace is the log line asserted below; ShadowLog collects android.util.Log output under
        // Robolectric.
        copy.onViewDismissed()

        assertEquals(listOf("clicked"), clicks)
        assertEquals(banner.state, copy.state)
        assertEquals("See latest", copy.state.text)
        assertEquals(
            listOf("UnreadMessagesRendering#onViewDismissed == null"),
            ShadowLog.getLogsForTag("UnreadMessagesRendering").map { it.msg }
        )
    }

    @Test
    fun quickReplyKeepsItsHandlerAndStateAndHasNoDefaultHandler() {
        val selected = mutableListOf<Pair<String, String>>()
        val handler: (String, String) -> Unit = { id, text -> selected += id to text }
        val reply = QuickReplyRendering.Builder()
            .setOnOptionSelected(handler)
            .updateState { it.copy(id = "o1", text = "Yes", color = 0xFF00FF00.toInt()) }
            .build()
        val copy = reply.toBuilder().build()
        copy.onOptionSelected?.invoke(copy.state.id, copy.state.text)

        // assertSame needs the round trip to pass on the very same function instance, not a
        // wrapper around it.
        assertSame(handler, copy.onOptionSelected)
        assertEquals(listOf("o1" to "Yes"), selected)
        assertNull(QuickReplyRendering().onOptionSelected)
    }
}
