/*
 * Renders message-log cells and conversation-list rows from messages described on the command
 * line, and prints a text picture of each view tree. main joins the arguments with newlines into a
 * system property and runs Screens through JUnitCore with standard error silenced. show parses
 * each line into an Entry and groups the entries by conversation. It takes each message's
 * direction from its author and its bubble shape from its neighbours, then builds the matching
 * cell through MessageLogFactory. After awaitPictures, describe walks each visible view and
 * tappable finds the enabled clickable ones, whose clicks print through the callbacks and the
 * UriHandler. conversationList then feeds one row per conversation, plus a failed load-more row,
 * to the list adapter.
 */
package examples

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zendesk.android.messaging.UrlSource
import zendesk.awaitPictures
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageItem
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.messaging.R
import zendesk.messaging.android.internal.UriHandler
import zendesk.messaging.android.internal.conversationscreen.messagelog.MessageLogFactory
import zendesk.messaging.android.internal.conversationslistscreen.list.ConversationsListAdapter
import zendesk.messaging.android.internal.model.ConversationEntry
import zendesk.messaging.android.internal.model.MessageDirection
import zendesk.messaging.android.internal.model.MessageLogEntry.MessageContainer
import zendesk.messaging.android.internal.model.MessagePosition
import zendesk.messaging.android.internal.model.MessageShape

/**
 * Builds the message-log cells and the conversations list for the messages given as arguments, under
 * Robolectric, waits until the pictures they fetch have loaded or failed, and prints what each view shows (a shown picture
 * as its pixel size) and what tapping its buttons and rows does. The carousel's avatar is the first image message's URL.
 *
 * Each argument is one message, `conversation:in|out:sent|pending|failed:kind:payload`, with kind
 * - `text`: the text, then `;`-separated actions `link=Label@url`, `webview=Label@url`, `postback=Label`,
 *   `reply=Label`, `location=Label`
 * - `image`: the image URL, then `;caption`
 * - `upload`: a local file URI
 * - `file`: the file URL
 * - `carousel`: `;`-separated cards `title,description,action,...` with actions as for text, and `image=URL` for the
 *   card's picture
 * - `typing`, `system`: no payload
 */
class MessagingScreensExample {
    /**
     * kind is kept beside the message because typing and system entries both carry empty Text
     * content, so only kind tells them apart.
     */
    data class Entry(val conversation: String, val kind: String, val message: Message)

    @RunWith(RobolectricTestRunner::class)
    class Screens {
        private val context = RuntimeEnvironment.getApplication()
        /**
         * Never placed on screen; it is only handed to the factories and the adapter as the parent
         * for the views they create.
         */
        private val parent = FrameLayout(context)
        /**
         * Taken from the library's own colour resource, and passed wherever a factory asks for an
         * outbound colour.
         */
        private val outbound = ContextCompat.getColor(context, R.color.zma_color_message)
        /**
         * Every link or web-view tap prints the URI and its source instead of opening anything.
         */
        private val uriHandler = UriHandler { uri, source -> println("      -> opens $uri ($source)") }

        @Test
        fun show() {
            // Blank lines are dropped, so an empty argument adds no message.
            val lines = System.getProperty(ARGS).split('\n').filter { it.isNotBlank() }
            val messages = lines.mapIndexed { index, line -> parse(index, line) }
            // One avatar URL for every cell: the first image message's URL over all conversations,
            // or null when there is none.
            val avatarUrl = messages.firstNotNullOfOrNull { (it.message.content as? MessageContent.Image)?.mediaUrl }
            val cells = messages.groupBy { it.conversation }.mapValues { (_, entries) ->
                val containers = entries.map { it.message }
                containers.mapIndexed { index, message ->
                    val shape = shapeAt(containers, index)
                    // The position is looked up by the shape's name, so each MessageShape name
                    // must exist in MessagePosition; otherwise valueOf throws
                    // IllegalArgumentException.
                    val item = MessageContainer(message, message.direction(), MessagePosition.valueOf(shape.name), shape, avatarUrl)
                    item to cell(entries[index].kind, item)
                }
            }
            // Runs before any view is described, so a picture that loaded shows up as a bitmap
            // size.
            awaitPictures()
            println("Message log")
            cells.forEach { (conversation, views) ->
                println("  conversation $conversation")
                views.forEach { (item, view) ->
                    val message = item.message
                    println("    ${message.id} ${item.direction} ${message.status.javaClass.simpleName} ${item.shape}: ${view.javaClass.simpleName}")
                    describe(view, "      ")
                    // Each tappable view is clicked in tree order, and each click prints through
                    // the callback it reaches.
                    view.tappable().forEach {
                        println(if (it is Button) "      tap [${it.text}]" else "      tap ${it.javaClass.simpleName}")
                        it.performClick()
                    }
                }
            }
            conversationList(messages)
        }

        private fun conversationList(messages: List<Entry>) {
            println("Conversations list")
            val adapter = ConversationsListAdapter().apply {
                setListItemClickListener { println("      -> opens conversation ${it.id}") }
                setRetryClickListener { println("      -> retries loading (${it.status})") }
            }
            // Typing and system entries get no row; each conversation becomes one row that uses
            // its name for the first two fields, the last message's summary and id, and its count
            // of inbound entries.
            val rows = messages.filter { it.kind != "typing" && it.kind != "system" }.groupBy { it.conversation }.map { (conversation, entries) ->
                val last = entries.last().message
                ConversationEntry.ConversationItem(
                    conversation, conversation, summary(last.content), "message ${last.id}",
                    entries.count { it.message.direction() == MessageDirection.INBOUND }
                )
            }
            // The failed load-more row comes last, so its retry listener is the one exercised on
            // that row.
            adapter.submitList(rows + ConversationEntry.LoadMore("Couldn't load older conversations", ConversationEntry.LoadMoreStatus.FAILED))
            (0 until adapter.itemCount).forEach { position ->
                val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
                adapter.bindViewHolder(holder, position)
                println("  row $position: ${holder.itemView.javaClass.simpleName}")
                describe(holder.itemView, "    ")
                println("    tap row")
                holder.itemView.performClick()
            }
        }

        /**
         * The guarded Text branches must come before the plain one, since when takes the first
         * match and typing and system content is also Text.
         */
        private fun cell(kind: String, item: MessageContainer): View = when (val content = item.message.content) {
            is MessageContent.Text if kind == "typing" -> MessageLogFactory.createTypingIndicatorView(parent)
            is MessageContent.Text if kind == "system" -> MessageLogFactory.createSystemMessageView(item, parent, OUT_TEXT, DANGER)
            is MessageContent.Text -> MessageLogFactory.createTextMessageView(
                item, parent, IN_TEXT, IN, OUT_TEXT, outbound, IN, outbound, outbound, DISABLED, DANGER_TEXT, DANGER,
                { println("      -> cell tapped (${it.status.javaClass.simpleName})") }, { }, uriHandler,
                { id, text -> println("      -> postback $id \"$text\"") },
            )
            is MessageContent.Image -> MessageLogFactory.buildImageMessage(
                content, item, parent, uriHandler, IN_TEXT, IN, outbound, OUT_TEXT, DANGER,
                { println("      -> opens file $it") }, outbound, DISABLED, { id, text -> println("      -> postback $id \"$text\"") },
            )
            is MessageContent.FileUpload -> if (content.mimeType.startsWith("image/")) {
                // Uploads whose mime type starts with image/ get the image upload view; every
                // other upload gets the file view.
                MessageLogFactory.createUploadImageView(
                    content, item, parent, outbound, { println("      -> retry failed message") }, uriHandler, OUT_TEXT, DANGER, IN, IN_TEXT,
                )
            } else {
                MessageLogFactory.createFileUploadView(
                    content, item, parent, outbound, OUT_TEXT, IN, IN_TEXT, DANGER, DANGER_TEXT, { println("      -> retry failed message") },
                )
            }
            is MessageContent.File -> MessageLogFactory.createFileView(
                content, item, parent, outbound, OUT_TEXT, IN, IN_TEXT, DANGER, DANGER_TEXT, { println("      -> opens file $it") },
            )
            is MessageContent.Carousel -> MessageLogFactory.createCarouselView(
                parent, content, item, IN, IN_TEXT, IN_TEXT, IN, outbound, DISABLED, outbound, IN_TEXT,
                { println("      -> carousel ${it.javaClass.simpleName} ${it.id}") }, DISABLED, IN,
            )
        }

        /**
         * A view that is not VISIBLE is skipped together with its whole subtree; a background is
         * described only when it has a tint list, and named after its resource only when it was
         * created from one.
         */
        private fun describe(view: View, indent: String) {
            if (view.visibility != View.VISIBLE) return
            val background = view.backgroundTintList?.let { tint ->
                val resource = shadowOf(view.background).createdFromResId
                val name = if (resource != 0) context.resources.getResourceEntryName(resource) + " " else ""
                "$indent(${name}filled ${hex(tint.defaultColor)})"
            }
            // Button is tested before TextView because a Button is also a TextView; a group prints
            // its background and then its children at the same indent.
            when (view) {
                is Button -> println("$indent[${view.text}] ${if (view.isEnabled) "enabled" else "disabled"}, text ${hex(view.currentTextColor)}")
                is TextView -> println("$indent\"${view.text}\" in ${hex(view.currentTextColor)}" + (background?.let { " " + it.trim() } ?: ""))
                is ViewGroup -> {
                    background?.let { println(it) }
                    (0 until view.childCount).forEach { describe(view.getChildAt(it), indent) }
                }
                is ProgressBar -> println("$indent(in progress)")
                else -> {
                    // Any other view prints only its content description and, for an ImageView
                    // showing a bitmap, the bitmap's size.
                    view.contentDescription?.let { println("$indent(${view.javaClass.simpleName} $it)") }
                    ((view as? ImageView)?.drawable as? BitmapDrawable)?.bitmap?.let { println("${indent}picture ${it.width}x${it.height}") }
                }
            }
        }

        /**
         * The search stops at the first view with click listeners and does not look into its
         * children; hidden or disabled views contribute nothing, and neither do their subtrees.
         */
        private fun View.tappable(): List<View> = when {
            visibility != View.VISIBLE || !isEnabled -> emptyList()
            hasOnClickListeners() -> listOf(this)
            this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).tappable() }
            else -> emptyList()
        }
    }

    companion object {
        private const val ARGS = "messaging.example.messages"
        private val IN = 0xFFEEEEEE.toInt()
        private val IN_TEXT = 0xFF212121.toInt()
        private val OUT_TEXT = 0xFFFFFFFF.toInt()
        private val DANGER = 0xFFD32F2F.toInt()
        private val DANGER_TEXT = 0xFFFFFFFF.toInt()
        private val DISABLED = 0xFFBDBDBD.toInt()

        @JvmStatic
        fun main(args: Array<String>) {
            if (args.isEmpty()) {
                System.err.println("usage: conversation:in|out:sent|pending|failed:text|image|upload|file|carousel|typing|system:payload ...")
                System.exit(2)
            }
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            System.setProperty(ARGS, args.joinToString("\n"))
            // Robolectric's own warnings go to stderr; they are dropped so only the views are printed
            val err = System.err
            // Standard error is silenced only while the tests run; it is restored before failures
            // are printed, so their traces still appear.
            System.setErr(java.io.PrintStream(java.io.OutputStream.nullOutputStream()))
            val result = JUnitCore.runClasses(Screens::class.java)
            System.setErr(err)
            result.failures.forEach { err.println(it.trace) }
            // Exits with 0 when the run succeeded and 1 otherwise; the usage error above exits
            // with 2.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }

        private fun parse(index: Int, line: String): Entry {
            val parts = line.split(":", limit = 5)
            require(parts.size >= 4) { "expected conversation:direction:status:kind[:payload], got $line" }
            val (conversation, direction, status, kind) = parts
            val payload = parts.getOrElse(4) { "" }
            val content = when (kind) {
                "text" -> payload.split(';').let { MessageContent.Text(it[0], it.drop(1).map(::action)) }
                "image" -> payload.split(';').let { MessageContent.Image(it[0], mimeType(it[0]), 0, it.getOrNull(1)) }
                "upload" -> MessageContent.FileUpload(payload, payload.substringAfterLast('/'), 4096, mimeType(payload))
                "file" -> MessageContent.File(payload, 20480)
                "carousel" -> MessageContent.Carousel(payload.split(';').map { card ->
                    val fields = card.split(',')
                    // The first two fields of a card are its title and description; later fields
                    // starting with image= give the picture (the first one wins), and the rest are
                    // actions.
                    val (images, actions) = fields.drop(2).partition { it.startsWith("image=") }
                    val image = images.firstOrNull()?.removePrefix("image=")
                    MessageItem(fields[0], fields.getOrNull(1), image, image?.let(::mimeType), actions.map(::action))
                })
                "typing", "system" -> MessageContent.Text("")
                else -> throw IllegalArgumentException("unknown kind $kind")
            }
            val messageStatus = when (status) {
                "pending" -> MessageStatus.Pending()
                "failed" -> MessageStatus.Failed()
                else -> MessageStatus.Sent()
            }
            // Outbound messages get author id "me", which direction() tests for; inbound ones use
            // the conversation name as their author id.
            val author = Author(if (direction == "out") "me" else conversation, conversation)
            // The id is the 1-based line number, and the line index becomes the message's time
            // value, so messages keep their input order.
            return Entry(conversation, kind, Message("${index + 1}", author, messageStatus, null, index.toDouble(), content))
        }

        private fun action(spec: String): MessageAction {
            // A spec without '=' throws IndexOutOfBoundsException on destructuring.
            val (type, value) = spec.split('=', limit = 2)
            val label = value.substringBefore('@')
            val url = value.substringAfter('@', "")
            // The id is the type joined to the label, such as linkDocs, and any unknown type
            // becomes a location request.
            return when (type) {
                "link" -> MessageAction.Link(type + label, label, url)
                "webview" -> MessageAction.WebView(type + label, label, url, url)
                "postback" -> MessageAction.Postback(type + label, label)
                "reply" -> MessageAction.Reply(type + label, label)
                else -> MessageAction.LocationRequest(type + label, label)
            }
        }

        private fun mimeType(url: String): String =
            when (val extension = url.substringBefore('?').substringAfterLast('.').lowercase()) {
                "jpg", "jpeg" -> "image/jpeg"
                "png", "gif", "webp", "heic", "tiff" -> "image/$extension"
                else -> "application/$extension"
            }

        private fun Message.direction() = if (author.id == "me") MessageDirection.OUTBOUND else MessageDirection.INBOUND

        /**
         * For directions out, out, in the shapes are GROUP_TOP, GROUP_BOTTOM and STANDALONE; a run
         * of three equal directions puts GROUP_MIDDLE in the middle.
         */
        private fun shapeAt(messages: List<Message>, index: Int): MessageShape {
            val direction = messages[index].direction()
            val joinsPrevious = index > 0 && messages[index - 1].direction() == direction
            val joinsNext = index < messages.size - 1 && messages[index + 1].direction() == direction
            return when {
                joinsPrevious && joinsNext -> MessageShape.GROUP_MIDDLE
                joinsPrevious -> MessageShape.GROUP_BOTTOM
                joinsNext -> MessageShape.GROUP_TOP
                else -> MessageShape.STANDALONE
            }
        }

        /**
         * The when is exhaustive over the content types, so a new content subtype stops this from
         * compiling until it is handled.
         */
        private fun summary(content: MessageContent): String = when (content) {
            is MessageContent.Text -> content.text
            is MessageContent.Image -> "Image"
            is MessageContent.File -> "File"
            is MessageContent.FileUpload -> "File ${content.name}"
            is MessageContent.Carousel -> "${content.items.size} cards"
        }

        /**
         * Prints all four bytes of the colour int in hex with alpha first, so -1 prints as
         * #FFFFFFFF.
         */
        private fun hex(color: Int) = "#%08X".format(color)
    }
}
