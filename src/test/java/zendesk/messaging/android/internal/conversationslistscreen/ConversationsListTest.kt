/*
 * Covers the conversations-list screen: the adapter's row binding and tap routing, the rendering
 * builder, the in-memory cache from its factory, and entries saved to disk. The adapter is driven
 * by hand, creating and binding each view holder in turn. Persistence goes through a storage built
 * on a Moshi adapter. Each read uses a new storage object, so what it returns must come from disk.
 * The cleaner is checked last by reading back an entry it should have removed.
 */
package zendesk.messaging.android.internal.conversationslistscreen

import android.content.Context
import android.widget.FrameLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationListCacheFactory
import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationListStoreFactory
import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationsListLocalStorageCleanerFactory
import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationsListLocalStorageIOImpl
import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationsListUIPersistenceItem
import zendesk.messaging.android.internal.conversationslistscreen.list.ConversationsListAdapter
import zendesk.messaging.android.internal.conversationslistscreen.list.ConversationsListRendering
import zendesk.messaging.android.internal.model.ConversationEntry.ConversationItem
import zendesk.messaging.android.internal.model.ConversationEntry.LoadMore
import zendesk.messaging.android.internal.model.ConversationEntry.LoadMoreStatus
import zendesk.messaging.android.internal.rest.MoshiFactory
import zendesk.messaging.android.internal.rest.NetworkFactory
import zendesk.shownTexts
import zendesk.storage.android.StorageFactory
import zendesk.storage.android.StorageType

@RunWith(RobolectricTestRunner::class)
class ConversationsListTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * ana has two unread messages, shown as a fourth text. bo has none and shows only three.
     */
    private val ana = ConversationItem("c1", "Ana", "See you", "10:02", unreadMessagesCount = 2)
    private val bo = ConversationItem("c2", "Bo", "Thanks", "Mon")

    @Test
    fun adapterBindsConversationAndLoadMoreRowsAndPassesTheirTaps() {
        val tapped = mutableListOf<Any>()
        val adapter = ConversationsListAdapter().apply {
            setListItemClickListener { tapped += it }
            setRetryClickListener { tapped += it }
        }
        val failed = LoadMore("Couldn't load, tap to retry", LoadMoreStatus.FAILED)
        adapter.submitList(listOf(ana, bo, failed))
        val parent = FrameLayout(context)
        // Each row is created and bound through the adapter directly, without a RecyclerView, so
        // the view type decides which holder is built.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(parent, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
        }

        assertEquals(listOf("Ana", "See you", "10:02", "2"), rows[0].itemView.shownTexts().map { it.text.toString() })
        assertEquals(listOf("Bo", "Thanks", "Mon"), rows[1].itemView.shownTexts().map { it.text.toString() })
        assertEquals("Couldn't load, tap to retry", rows[2].itemView.shownTexts().last().text.toString())
        // Both listeners append to one list, so it shows that conversation rows pass their item to
        // the list listener and the failed LoadMore row passes itself to the retry listener.
        rows.forEach { it.itemView.performClick() }
        assertEquals(listOf(ana, bo, failed), tapped)

        // A LOADING row shows no text and ignores taps, so tapped stays at the three taps from
        // above.
        val loading = ConversationsListAdapter().apply {
            setRetryClickListener { tapped += it }
            submitList(listOf(LoadMore("", LoadMoreStatus.LOADING)))
        }
        val loadingRow = loading.createViewHolder(parent, loading.getItemViewType(0)).also { loading.bindViewHolder(it, 0) }
        loadingRow.itemView.performClick()
        assertEquals(emptyList<Any>(), loadingRow.itemView.shownTexts())
        assertEquals("a loading row takes no retry", 3, tapped.size)
    }

    @Test
    fun aChangedRenderingStillLoadsMoreAtTheListsEnd() {
        var loads = 0
        // Rebuilding through toBuilder and an unchanged updateState must keep the
        // onLastItemScrolled callback from the first build.
        val rendering = ConversationsListRendering.Builder().setOnLastItemScrolled { loads++ }.build()
        rendering.toBuilder().updateState { it }.build().onLastItemScrolled()
        assertEquals(1, loads)
    }

    @Test
    fun cacheKeepsTheLastEntryPerIdAndHandsOutCopies() {
        // Each get returns a new cache.
        val factory = ConversationListCacheFactory.create()
        val cache = factory.get()
        assertNotSame(cache, factory.get())
        // With a duplicate id the last entry wins, while c1 keeps its first place among the keys.
        cache.addEntries(listOf(ana, bo, ana.copy(lastMessage = "Later")))
        // The map handed out is a copy: the later add and clear do not change it, while the cache
        // itself is left empty.
        val handedOut = cache.getEntriesById()
        cache.addEntries(listOf(ConversationItem("c3", "Cy", "Hi", "Tue")))
        cache.clear()

        assertEquals(listOf("c1", "c2"), handedOut.keys.toList())
        assertEquals("Later", (handedOut["c1"] as ConversationItem).lastMessage)
        assertNull(cache.getEntry("c1"))
    }

    @Test
    fun persistenceSurvivesANewStorageReadsCorruptEntriesAsNullAndIsClearedByTheCleaner() = runBlocking {
        // The same name is used for the storage and for the SharedPreferences file written
        // directly below.
        val name = "zendesk.messaging.android.internal.conversationslistscreen"
        val adapter = ConversationListStoreFactory.create(MoshiFactory.create(NetworkFactory())).get()
        fun io() = ConversationsListLocalStorageIOImpl(
            Dispatchers.IO,
            StorageFactory.create(name, context, StorageType.Complex(adapter))
        )
        val item = ConversationsListUIPersistenceItem("c1", "See you")
        io().setConversationsListPersistence(item)
        assertEquals(item, io().getConversationsListPersistence("c1"))

        // A value that is not valid JSON is read back as null instead of throwing.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString("c2", "{not json").commit()
        assertNull(io().getConversationsListPersistence("c2"))

        // The cleaner removes what was saved, so even a new storage finds no c1.
        ConversationsListLocalStorageCleanerFactory(context, Dispatchers.IO).createCleaner().clear()
        assertNull(io().getConversationsListPersistence("c1"))
    }
}
