/*
 * Builds message-log cells through MessageLogFactory inside a FrameLayout and checks their texts,
 * colours, bubble drawables, enabled state and where each tap goes. Opened URLs are recorded in
 * opened through uriHandler, and every other callback appends to taps, so comparing these two
 * lists shows which path a click took and in what order. The colour constants all differ from one
 * another, so each colour assertion shows which argument a value came from. The private helpers
 * fix the argument order of each factory call, so the tests pass only a MessageContainer built by
 * item.
 */
package zendesk.messaging.android.internal.conversationscreen.messagelog

import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import zendesk.android.messaging.UrlSource
import zendesk.awaitPictures
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageItem
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.messaging.android.internal.UriHandler
import zendesk.messaging.android.internal.conversationscreen.messagelog.MessageLogFactory.withAlpha
import zendesk.messaging.android.internal.model.MessageDirection
import zendesk.messaging.android.internal.model.MessageDirection.INBOUND
import zendesk.messaging.android.internal.model.MessageDirection.OUTBOUND
import zendesk.messaging.android.internal.model.MessageLogEntry.MessageContainer
import zendesk.messaging.android.internal.model.MessagePosition
import zendesk.messaging.android.internal.model.MessageShape
import zendesk.messaging.android.internal.model.MessagingTheme
import zendesk.shownTexts
import zendesk.ui.android.R
import zendesk.ui.android.conversation.carousel.CarouselAction
import zendesk.ui.android.conversation.carousel.CarouselView
import zendesk.ui.android.conversation.file.FileCellView
import zendesk.ui.android.conversation.form.FormFieldRendering
import zendesk.ui.android.conversation.form.FormRendering
import zendesk.ui.android.conversation.imagecell.ImageCellDirection
import zendesk.ui.android.conversation.imagecell.ImageCellView
import zendesk.ui.android.conversation.textcell.TextCellView
import zendesk.ui.android.conversation.typingindicatorcell.TypingIndicatorCellView

@RunWith(RobolectricTestRunner::class)
class MessageLogFactoryTest {
    /**
     * JUnit makes a new instance for each test, so parent, opened and taps start fresh every time.
     */
    private val parent = FrameLayout(RuntimeEnvironment.getApplication())
    private val opened = mutableListOf<Pair<String, UrlSource>>()
    private val uriHandler = UriHandler { uri, source -> opened += uri to source }
    private val taps = mutableListOf<Any>()

    /**
     * Every container wraps a message with id m1 and author a1. By default it is inbound, sent and
     * standalone.
     */
    private fun item(
        content: MessageContent,
        direction: MessageDirection = INBOUND,
        status: MessageStatus = MessageStatus.Sent(),
        shape: MessageShape = MessageShape.STANDALONE,
        position: MessagePosition = MessagePosition.STANDALONE,
        avatarUrl: String = "http://127.0.0.1:9/me.png",
    ) = MessageContainer(Message("m1", Author("a1"), status, null, 1.0, content), direction, position, shape, avatarUrl)

    /**
     * The colours are passed by position, so two swapped arguments show up as a failed colour
     * assertion rather than a compile error.
     */
    private fun text(item: MessageContainer) = MessageLogFactory.createTextMessageView(
        item, parent, IN_TEXT, IN, OUT_TEXT, OUT, ACTION_BG, ACTION_TEXT, ACTION_BORDER, ACTION_DISABLED, DANGER_TEXT, DANGER,
        onMessageContainerClicked = { taps += it }, onMessageTextClicked = { taps += it }, uriHandler = uriHandler,
        onSendPostbackMessage = { id, text -> taps += id to text },
    ) as TextCellView

    /**
     * Returns a plain View because the factory can give either an ImageCellView or, for types it
     * cannot show as images, a FileCellView.
     */
    private fun image(item: MessageContainer) = MessageLogFactory.buildImageMessage(
        item.message.content as MessageContent.Image, item, parent, uriHandler, IN_TEXT, IN, OUT, OUT_TEXT, DANGER,
        onFileClicked = { taps += it }, imageBorderColor = ACTION_BORDER, imageBackgroundColor = ACTION_DISABLED,
        onSendPostbackMessage = { id, text -> taps += id to text },
    )

    private fun upload(item: MessageContainer) = MessageLogFactory.createUploadImageView(
        item.message.content as MessageContent.FileUpload, item, parent, OUT, { taps += it }, uriHandler, OUT_TEXT, DANGER, IN, IN_TEXT,
    ) as ImageCellView

    private fun fileUpload(item: MessageContainer) = MessageLogFactory.createFileUploadView(
        item.message.content as MessageContent.FileUpload, item, parent, OUT, OUT_TEXT, IN, IN_TEXT, DANGER, DANGER_TEXT, { taps += it },
    ) as FileCellView

    private fun file(item: MessageContainer) = MessageLogFactory.createFileView(
        item.message.content as MessageContent.File, item, parent, OUT, OUT_TEXT, IN, IN_TEXT, DANGER, DANGER_TEXT, { taps += it },
    ) as FileCellView

    /**
     * The same Carousel content is passed directly and also inside the container. Only position
     * and avatarUrl change between calls.
     */
    private fun carousel(items: List<MessageItem>, position: MessagePosition, avatarUrl: String = "http://127.0.0.1:9/me.png") =
        MessageLogFactory.createCarouselView(
            parent, MessageContent.Carousel(items), item(MessageContent.Carousel(items), position = position, avatarUrl = avatarUrl),
            navigationButtonColor = OUT, navigationIconColor = OUT_TEXT, textColor = IN_TEXT, inboundMessageColor = IN,
            buttonTextColor = ACTION_TEXT, buttonDisabledTextColor = ACTION_DISABLED, focusedStateBorderColor = ACTION_BORDER,
            systemMessageColor = IN_TEXT, carouselItemClickListener = { taps += it },
            disabledBackgroundColor = ACTION_DISABLED, actionBackgroundColor = ACTION_BG,
        ) as CarouselView

    /**
     * Reads the default colour of the background tint; the !! throws if the view has no tint.
     */
    private fun TextView.bubbleColor() = backgroundTintList!!.defaultColor

    @Test
    fun textCellShowsTheTextAndItsActionsAndRoutesEachTap() {
        // Of the Reply and LocationRequest actions, only one button appears, labelled "Option not
        // supported", so the text and four buttons make five views.
        val actions = listOf(
            MessageAction.Link("l", "Open", "https://a.example/x"),
            MessageAction.Postback("p", "Yes"),
            MessageAction.WebView("w", "Web", "https://w.example", "https://f.example"),
            MessageAction.Reply("r", "Ok"),
            MessageAction.LocationRequest("loc", "Share location"),
        )
        val item = item(MessageContent.Text("Pick one", actions))
        val shown = text(item).shownTexts()

        assertEquals(listOf("Pick one", "Open", "Yes", "Web", "Option not supported"), shown.map { it.text.toString() })
        // The three supported buttons are enabled and the unsupported one is disabled.
        assertEquals(listOf(true, true, true, false), shown.drop(1).map { it.isEnabled })
        shown.forEach { it.performClick() }
        // A WebView action opens its first URL, not its fallback, and each opened URL is tagged
        // with a source that tells it apart from a Link.
        assertEquals(listOf("https://a.example/x" to UrlSource.LINK_MESSAGE_ACTION, "https://w.example" to UrlSource.WEBVIEW_MESSAGE_ACTION), opened)
        // A tap on the text passes the whole container, a Postback passes its id and text, and the
        // disabled button adds nothing.
        assertEquals(listOf(item, "p" to "Yes"), taps)
    }

    @Test
    fun textColoursFollowDirectionAndStatus() {
        fun shown(direction: MessageDirection, status: MessageStatus) =
            text(item(MessageContent.Text("Hi"), direction, status)).shownTexts().single()

        // A pending outbound text has its colour at alpha 0.66. 0.66 × 255 = 168.3, which is
        // stored as 168 in the top byte, while the bubble keeps OUT.
        val pending = shown(OUTBOUND, MessageStatus.Pending())
        assertEquals(OUT_TEXT.withAlpha(0.66f), pending.currentTextColor)
        assertEquals(168, pending.currentTextColor ushr 24)
        assertEquals(OUT, pending.bubbleColor())
        // Failure colours apply only to outbound messages; an inbound failed message keeps the
        // inbound colours.
        val failed = shown(OUTBOUND, MessageStatus.Failed())
        assertEquals(listOf(DANGER_TEXT, DANGER), listOf(failed.currentTextColor, failed.bubbleColor()))
        val inboundFailed = shown(INBOUND, MessageStatus.Failed())
        assertEquals(listOf(IN_TEXT, IN), listOf(inboundFailed.currentTextColor, inboundFailed.bubbleColor()))
    }

    @Test
    fun bubblesFollowShapeAndDirection() {
        val image = MessageContent.Image("http://127.0.0.1:9/i.png", "image/png")
        // The cells run inbound then outbound, and within each direction through MessageShape in
        // declaration order. The expected drawables below follow that order: standalone, then
        // group top, middle and bottom, left before right.
        val cells = listOf(INBOUND, OUTBOUND).flatMap { direction ->
            MessageShape.values().map { shape ->
                text(item(MessageContent.Text("Hi"), direction, shape = shape)) to
                    image(item(image, direction, shape = shape)) as ImageCellView
            }
        }
        val bubbles = listOf(
            R.drawable.zma_bubble_standalone_left, R.drawable.zma_bubble_part_of_group_top_left,
            R.drawable.zma_bubble_part_of_group_middle_left, R.drawable.zma_bubble_part_of_group_bottom_left,
            R.drawable.zma_bubble_standalone_right, R.drawable.zma_bubble_part_of_group_top_right,
            R.drawable.zma_bubble_part_of_group_middle_right, R.drawable.zma_bubble_part_of_group_bottom_right,
        )
        assertEquals(bubbles, cells.map { it.first.rendering.state.bubbleResource })
        // ImageCellDirection's values match the eight cells in order, one for each direction and
        // shape pair.
        assertEquals(ImageCellDirection.values().toList(), cells.map { it.second.rendering.state.direction })
    }

    @Test
    fun imageOpensOnlyOnceSentAndFallsBackToAFileCellForUnsupportedTypes() {
        val png = MessageContent.Image("http://127.0.0.1:9/cat.png", "image/png", text = "A cat")
        val sent = image(item(png)) as ImageCellView
        // Only the sent image opens, tagged IMAGE; the pending outbound copy ignores the click.
        sent.getChildAt(0).performClick()
        (image(item(png, OUTBOUND, MessageStatus.Pending())) as ImageCellView).getChildAt(0).performClick()
        assertEquals(listOf("http://127.0.0.1:9/cat.png" to UrlSource.IMAGE), opened)

        // A heic image falls back to a file cell showing the last path segment and 2048 bytes as
        // "2.0 kB". Being outbound and failed, its text is OUT_TEXT and its background DANGER,
        // both with alpha, and a tap passes the media URL to onFileClicked.
        val heic = MessageContent.Image("https://a.example/files/IMG_1.heic", "image/heic", mediaSize = 2048)
        val fallback = image(item(heic, OUTBOUND, MessageStatus.Failed())) as FileCellView
        assertEquals(listOf("IMG_1.heic", "2.0 kB"), fallback.shownTexts().map { it.text.toString() })
        assertEquals(OUT_TEXT.withAlpha(), fallback.shownTexts()[0].currentTextColor)
        assertEquals(DANGER.withAlpha(), fallback.backgroundTintList!!.defaultColor)
        fallback.performClick()
        assertEquals(listOf<Any>(heic.mediaUrl), taps)
    }

    @Test
    fun imagesCardsAndAvatarsShowThePictureAtTheirUrlAndImagesTheErrorTextWhenItIsNotThere() {
        // A real 540×960 PNG is encoded with ImageIO. The server returns it for /cat.png and 404
        // for any other path.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(540, 960, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        MockWebServer().use { server ->
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = when (request.path) {
                    "/cat.png" -> MockResponse().setBody(Buffer().write(png))
                    else -> MockResponse().setResponseCode(404)
                }
            }
            val cells = listOf("/cat.png", "/gone.png").map {
                image(item(MessageContent.Image(server.url(it).toString(), "image/png", text = "A cat"))) as ImageCellView
            }
            val card = MessageItem("Shoes", mediaUrl = server.url("/cat.png").toString())
            val carousel = carousel(listOf(card), MessagePosition.STANDALONE, server.url("/cat.png").toString())
            awaitPictures()

            fun ImageView.size() = (drawable as? BitmapDrawable)?.bitmap?.let { it.width to it.height }
            // The loaded image keeps its full 540×960 size; the 404 leaves no bitmap and adds the
            // error text before the caption.
            assertEquals(listOf(540 to 960, null), cells.map { (it.getChildAt(0) as ImageView).size() })
            assertEquals(listOf(listOf("A cat"), listOf("The image couldn't be loaded", "A cat")), cells.map { it.shownTexts().map { t -> t.text.toString() } })
            // The card picture sits three ViewGroup levels below the carousel's third child, while
            // child 0 is the avatar. Both show the PNG from the server.
            val cardImage = (((carousel.getChildAt(2) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
            assertEquals(listOf(540 to 960, 540 to 960), listOf(carousel.getChildAt(0), cardImage).map { (it as ImageView).size() })
            // A set of the paths is compared, so several fetches of /cat.png count once; both
            // image URLs must have been requested.
            assertEquals(setOf("/cat.png", "/gone.png"), (1..server.requestCount).map { server.takeRequest().path }.toSet())
        }
    }

    @Test
    fun uploadsShowTheirStatusAndSendFailedTapsToTheFailureCallback() {
        // For pending, sent and failed uploads the background is OUT with alpha, OUT, and DANGER
        // with alpha, and only the pending one is marked pending.
        val photo = MessageContent.FileUpload("file:///sdcard/p.png", "p.png", 10, "image/png")
        val statuses = listOf(MessageStatus.Pending(), MessageStatus.Sent(), MessageStatus.Failed())
        val views = statuses.map { upload(item(photo, OUTBOUND, it)) }
        assertEquals(listOf(OUT.withAlpha(), OUT, DANGER.withAlpha()), views.map { it.rendering.state.backgroundColor })
        assertEquals(listOf(true, false, false), views.map { it.rendering.state.isPending })
        // Only the sent upload opens its file URI. The failed one passes its container to the
        // callback, and the pending one does nothing.
        views.forEach { it.getChildAt(0).performClick() }
        assertEquals(listOf("file:///sdcard/p.png" to UrlSource.IMAGE), opened)
        assertEquals(1, taps.size)

        val doc = MessageContent.FileUpload("file:///sdcard/a.pdf", "a.pdf", 10, "application/pdf")
        val files = statuses.map { fileUpload(item(doc, OUTBOUND, it)) }
        // Unlike the image upload, a failed file upload has a fully opaque DANGER background and
        // DANGER_TEXT text.
        assertEquals(listOf(OUT_TEXT.withAlpha(), OUT_TEXT, DANGER_TEXT), files.map { it.shownTexts()[0].currentTextColor })
        assertEquals(listOf(OUT.withAlpha(), OUT, DANGER), files.map { it.backgroundTintList!!.defaultColor })
        files.forEach { it.performClick() }
        // The count goes from 1 to 2: the failed image upload from above plus this failed file
        // upload, and both are failed containers.
        assertEquals(2, taps.size)
        assertTrue(taps.all { (it as MessageContainer).status is MessageStatus.Failed })
    }

    @Test
    fun fileNamesComeFromTheNameParameterElseTheLastPathSegment() {
        // A name query parameter wins over the path and is URL-decoded, so %20 becomes a space.
        // Without it, the last path segment is shown.
        val named = MessageContent.File("https://a.example/f/123?name=Report%20Q3.pdf", 1000)
        val plain = MessageContent.File("https://a.example/f/contract.pdf")
        assertEquals("Report Q3.pdf", file(item(named)).shownTexts()[0].text.toString())
        val view = file(item(plain, OUTBOUND, MessageStatus.Failed()))
        assertEquals("contract.pdf", view.shownTexts()[0].text.toString())
        // A failed file shows DANGER_TEXT on DANGER with alpha, and a tap passes the media URL,
        // not the container.
        assertEquals(listOf(DANGER_TEXT, DANGER.withAlpha()), listOf(view.shownTexts()[0].currentTextColor, view.backgroundTintList!!.defaultColor))
        view.performClick()
        assertEquals(listOf<Any>(plain.mediaUrl), taps)
    }

    @Test
    fun typingAndVerifyFailedCellsUseTheirOwnColours() {
        // The typing indicator takes no colours and uses the inbound colours from MessagingTheme.
        val typing = MessageLogFactory.createTypingIndicatorView(parent) as TypingIndicatorCellView
        val dots = typing.shownTexts().single()
        assertEquals(listOf(MessagingTheme.inboundMessageTextColor, MessagingTheme.inboundMessageColor), listOf(dots.currentTextColor, dots.backgroundTintList!!.defaultColor))

        // The system cell shows a fixed verification text whatever the content is. Its text is
        // DANGER with alpha on an OUT_TEXT bubble.
        val system = MessageLogFactory.createSystemMessageView(item(MessageContent.Text("")), parent, OUT_TEXT, DANGER).shownTexts().single()
        assertEquals("This message couldn't be verified", system.text.toString())
        assertEquals(listOf(DANGER.withAlpha(), OUT_TEXT), listOf(system.currentTextColor, system.bubbleColor()))
    }

    @Test
    fun formsShowTheirFieldsAndHandBackWhatWasTyped() {
        val typed = mutableListOf<String>()
        // Each form factory takes a function that updates the starting rendering. The form shows
        // its label, an empty field and the Send button.
        val form = MessageLogFactory.createFormView(parent) {
            FormRendering(listOf(FormFieldRendering(Field("f1", "Name"), "Name")), "Send", onFormCompleted = { taps.add(it) })
        }
        val field = MessageLogFactory.createFormFieldView(parent) {
            it.copy(field = Field("f2", "Email"), label = "Email", onTextChanged = { text -> typed += text })
        }
        assertEquals(listOf("Name", "", "Send"), form.shownTexts().map { it.text.toString() })
        (form.shownTexts()[1] as EditText).setText("Ana")
        (form.shownTexts()[2] as Button).performClick()
        (field.shownTexts()[1] as EditText).setText("ana@a.example")
        // Send hands onFormCompleted the list of typed values, and the single field reports each
        // text change through onTextChanged.
        assertEquals(listOf<Any>(listOf("Ana")), taps)
        assertEquals(listOf("ana@a.example"), typed)
    }

    @Test
    fun carouselShowsCardsWithSupportedActionsAndTheAvatarAtTheGroupBottom() {
        // A Link button is enabled, a Postback still loading is disabled, and a Reply is shown as
        // a disabled "Action not supported".
        val items = listOf(MessageItem("Shoes", "Red ones", actions = listOf(
            MessageAction.Link("l", "Buy", "https://shop.example/shoes"),
            MessageAction.Postback("p", "More", isLoading = true),
            MessageAction.Reply("r", "Ok"),
        )))
        val bottom = carousel(items, MessagePosition.GROUP_BOTTOM)
        val shown = bottom.shownTexts().map { it.text.toString() }
        // The view at index 0 is skipped, so the card's texts start at index 1.
        assertEquals(listOf("Shoes", "Red ones", "Buy", "More", "Action not supported"), shown.subList(1, 6))
        assertEquals(listOf(true, false, false), bottom.shownTexts().subList(3, 6).map { it.isEnabled })
        // Tapping Buy sends a CarouselAction.Link with the card's URL to the item click listener.
        bottom.shownTexts()[3].performClick()
        assertEquals("https://shop.example/shoes", (taps.single() as CarouselAction.Link).url)
        assertEquals(60, bottom.state.style.textMargin)
        // The avatar at child 0 shows only at the bottom of a group and is GONE at the top.
        assertEquals(android.view.View.VISIBLE, bottom.getChildAt(0).visibility)
        assertEquals(android.view.View.GONE, carousel(items, MessagePosition.GROUP_TOP).getChildAt(0).visibility)
    }

    private companion object {
        const val IN = 0xFFEEEEEE.toInt()
        const val IN_TEXT = 0xFF111111.toInt()
        const val OUT = 0xFF1E5BD8.toInt()
        const val OUT_TEXT = 0xFFFFFFFF.toInt()
        const val DANGER = 0xFFD32F2F.toInt()
        const val DANGER_TEXT = 0xFFB71C1C.toInt()
        const val ACTION_BG = 0xFF00FF00.toInt()
        const val ACTION_TEXT = 0xFF0000FF.toInt()
        const val ACTION_BORDER = 0xFF777777.toInt()
        const val ACTION_DISABLED = 0xFFCCCCCC.toInt()
    }
}
