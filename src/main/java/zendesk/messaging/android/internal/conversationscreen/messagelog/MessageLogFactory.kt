/*
 * Builds the views for each kind of chat message, choosing colours, bubble drawables and click
 * behaviour from a message container's direction, status and shape. Each public builder creates a
 * fresh cell view and passes `render` a function that copies the cell's current state with values
 * computed here, then wires its click callbacks to the caller's lambdas or to a `UriHandler`. The
 * private helpers are shared by every builder that needs them: one maps shape and direction to a
 * bubble drawable, one maps them to an image-cell direction, one converts message actions into
 * action buttons, and one fades colours. The object keeps no state, so calls can come in any
 * order.
 */
package zendesk.messaging.android.internal.conversationscreen.messagelog

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt
import zendesk.android.messaging.UrlSource
import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.messaging.R
import zendesk.messaging.android.internal.DefaultUriHandler
import zendesk.messaging.android.internal.UriHandler
import zendesk.messaging.android.internal.model.MessageDirection
import zendesk.messaging.android.internal.model.MessageLogEntry
import zendesk.messaging.android.internal.model.MessagePosition
import zendesk.messaging.android.internal.model.MessageShape
import zendesk.messaging.android.internal.model.MessagingTheme
import zendesk.ui.android.conversation.actionbutton.ActionButton
import zendesk.ui.android.conversation.avatar.AvatarImageState
import zendesk.ui.android.conversation.avatar.AvatarMask
import zendesk.ui.android.conversation.carousel.CarouselAction
import zendesk.ui.android.conversation.carousel.CarouselCellData
import zendesk.ui.android.conversation.carousel.CarouselCellStyle
import zendesk.ui.android.conversation.carousel.CarouselView
import zendesk.ui.android.conversation.file.FileCellView
import zendesk.ui.android.conversation.form.FormFieldRendering
import zendesk.ui.android.conversation.form.FormFieldView
import zendesk.ui.android.conversation.form.FormRendering
import zendesk.ui.android.conversation.form.FormView
import zendesk.ui.android.conversation.imagecell.ImageCellDirection
import zendesk.ui.android.conversation.imagecell.ImageCellView
import zendesk.ui.android.conversation.imagecell.ImageType
import zendesk.ui.android.conversation.textcell.TextCellView
import zendesk.ui.android.conversation.typingindicatorcell.TypingIndicatorCellView
import zendesk.ui.android.R as UiAndroidR

/**
 * Holds no fields; every builder returns a new, unattached view built from the parent's context,
 * so the caller must add it to a layout itself.
 */
internal object MessageLogFactory {
    /**
     * Shows a supported image as an image cell with caption and action buttons, and any other
     * media type as a file cell through `createImageFileView`. `uriHandler` and `onFileClicked`
     * have defaults but are followed by required parameters, so callers that skip them must pass
     * the later arguments by name.
     */
    @Suppress("LongParameterList")
    fun buildImageMessage(
        content: MessageContent.Image,
        item: MessageLogEntry.MessageContainer,
        parentView: ViewGroup,
        uriHandler: UriHandler = DefaultUriHandler,
        inboundMessageTextColor: Int,
        inboundMessageColor: Int,
        outboundMessageColor: Int,
        outboundMessageTextColor: Int,
        dangerColor: Int,
        onFileClicked: (String) -> Unit = {},
        imageBorderColor: Int,
        imageBackgroundColor: Int,
        onSendPostbackMessage: (String, String) -> Unit,
    ): View {
        // The check is on the media type alone; an unsupported type still gets a cell, just a file
        // cell instead of an image preview.
        return if (ImageType.isSupported(content.mediaType)) {
            // Unlike the upload and file builders, these colours depend only on direction, so a
            // pending or failed outbound image keeps full-strength colours.
            val textColor =
                if (item.direction == MessageDirection.INBOUND) inboundMessageTextColor else outboundMessageTextColor
            val backgroundColor =
                if (item.direction == MessageDirection.INBOUND) inboundMessageColor else outboundMessageColor
            ImageCellView(parentView.context).apply {
                // The state lambda runs against the cell's existing state, so each field not named
                // in the `copy` call keeps its earlier value.
                render { imageCellRendering ->
                    imageCellRendering.toBuilder()
                        .state { state ->
                            val imageUri = Uri.parse(content.mediaUrl)
                            // A message with no local copy gets a null local URI; only the remote
                            // media URL is always parsed.
                            val localUri = content.localUri?.let { Uri.parse(it) }
                            val errorText = parentView.context.getString(R.string.zma_image_loading_error)
                            // The first four arguments are positional, so they must stay in the
                            // order of the state's constructor: remote URI, local URI, media type,
                            // then caption.
                            state.copy(
                                imageUri,
                                localUri,
                                content.mediaType,
                                content.text,
                                actions = item.actionButtonsOf(context),
                                textColor = textColor,
                                errorColor = dangerColor,
                                backgroundColor = backgroundColor,
                                actionButtonBorderColor = imageBorderColor,
                                actionButtonBackgroundDisabledColor = imageBackgroundColor,
                                errorText = errorText,
                                direction = imageCellShape(item.shape, item.direction),
                            )
                        }
                        .onImageCellClicked { uri ->
                            if (item.status is MessageStatus.Sent) {
                                // Tapping the image opens it only once the message is sent; taps
                                // on pending or failed images do nothing here.
                                uriHandler.handle(uri, UrlSource.IMAGE)
                            }
                        }
                        .onActionButtonClicked { uri, source ->
                            dispatchUriWithSource(source, uriHandler, uri)
                        }
                        .onSendPostBackMessage { actionId, text -> onSendPostbackMessage(actionId, text) }
                        .build()
                }
            }
        } else {
            // Outbound colours and the danger colour are forwarded. The file cell then derives its
            // icon background from them and the message status.
            createImageFileView(
                content = content,
                item = item,
                parentView = parentView,
                outboundMessageColor = outboundMessageColor,
                outboundMessageTextColor = outboundMessageTextColor,
                inboundMessageTextColor = inboundMessageTextColor,
                inboundMessageColor = inboundMessageColor,
                dangerColor = dangerColor,
                onFileClicked = onFileClicked,
            )
        }
    }

    /**
     * Shows an image the user is uploading. Both colours fade with status: a pending outbound cell
     * uses half the normal alpha, and a failed one uses the danger colour at half alpha.
     */
    @Suppress("LongParameterList")
    fun createUploadImageView(
        content: MessageContent.FileUpload,
        item: MessageLogEntry.MessageContainer,
        parentView: ViewGroup,
        outboundMessageColor: Int,
        onFailedMessageClicked: (MessageLogEntry.MessageContainer) -> Unit,
        uriHandler: UriHandler,
        outboundMessageTextColor: Int,
        dangerColor: Int,
        inboundMessageColor: Int,
        inboundMessageTextColor: Int,
    ): View = ImageCellView(parentView.context).apply {
        render { imageCellRendering ->
            imageCellRendering.toBuilder()
                .state { state ->
                    val textColor = when {
                        // Direction is checked first, so an inbound upload always gets the inbound
                        // text colour whatever its status.
                        item.direction == MessageDirection.INBOUND -> inboundMessageTextColor
                        // Any outbound status other than Sent, pending or failed, falls to the
                        // `else` branch and gets the outbound text colour at half alpha.
                        item.direction == MessageDirection.OUTBOUND && item.status is MessageStatus.Sent -> outboundMessageTextColor
                        else -> outboundMessageTextColor.withAlpha()
                    }
                    val backgroundColor = if (item.direction == MessageDirection.INBOUND) {
                        inboundMessageColor
                    } else {
                        // The `when` covers Pending, Sent and Failed with no `else`, so adding a
                        // new status subtype will make this fail to compile.
                        when (item.status) {
                            is MessageStatus.Pending -> outboundMessageColor.withAlpha()
                            is MessageStatus.Sent -> outboundMessageColor
                            is MessageStatus.Failed -> dangerColor.withAlpha()
                        }
                    }
                    // The upload URI is passed as both the remote and the local URI, because the
                    // file only exists on the device until it is sent.
                    state.copy(
                        Uri.parse(content.uri),
                        Uri.parse(content.uri),
                        content.mimeType,
                        isFailed = item.status is MessageStatus.Failed,
                        isPending = item.status is MessageStatus.Pending,
                        textColor = textColor,
                        backgroundColor = backgroundColor,
                        direction = imageCellShape(item.shape, item.direction),
                    )
                }
                .onImageCellClicked { _ ->
                    if (item.status is MessageStatus.Failed) {
                        // A tap on a failed upload hands the whole container back to the caller,
                        // for example to retry it. A tap on a pending upload does nothing.
                        onFailedMessageClicked(item)
                    } else if (item.status is MessageStatus.Sent) {
                        uriHandler.handle(content.uri, UrlSource.IMAGE)
                    }
                }
                .build()
        }
    }

    /**
     * Builds a text bubble with optional action buttons. A tap on the bubble reports the
     * container, a tap on the text reports that text, and button taps go either to the URI handler
     * or to the postback callback.
     */
    @Suppress("LongParameterList")
    fun createTextMessageView(
        item: MessageLogEntry.MessageContainer,
        parentView: ViewGroup,
        inboundMessageTextColor: Int,
        inboundMessageColor: Int,
        outboundMessageTextColor: Int,
        outboundMessageColor: Int,
        actionButtonBackgroundColor: Int,
        actionButtonTextColor: Int,
        actionButtonBorderColor: Int,
        actionButtonBackgroundDisabledColor: Int,
        dangerTextColor: Int,
        dangerColor: Int,
        onMessageContainerClicked: (MessageLogEntry.MessageContainer) -> Unit,
        onMessageTextClicked: (String) -> Unit,
        uriHandler: UriHandler,
        onSendPostbackMessage: (String, String) -> Unit,
    ): View {
        return TextCellView(parentView.context).apply {
            render { textCellRendering ->
                textCellRendering.toBuilder()
                    .state { state ->
                        val text = (item.message.content as? MessageContent.Text)?.text ?: ""
                        // A failed outbound message takes the danger colour for its bubble; an
                        // inbound message never does, since the direction check comes first.
                        val bubbleColor = when {
                            item.direction == MessageDirection.INBOUND -> inboundMessageColor
                            item.status is MessageStatus.Failed -> dangerColor
                            else -> outboundMessageColor
                        }
                        val textColor = if (item.direction == MessageDirection.INBOUND) {
                            inboundMessageTextColor
                        } else {
                            // Pending outbound text is faded with a factor of 0.66 rather than the
                            // default 0.5. An opaque colour (alpha 255) becomes alpha 168, because
                            // 255 × 0.66 = 168.3 rounds to 168.
                            when (item.status) {
                                is MessageStatus.Pending -> outboundMessageTextColor.withAlpha(factor = 0.66F)
                                is MessageStatus.Sent -> outboundMessageTextColor
                                is MessageStatus.Failed -> dangerTextColor
                            }
                        }
                        // The drawable is picked from shape and direction, so a message in the
                        // middle of an inbound group gets the left-side middle bubble.
                        val bubbleResource = bubbleResId(item.shape, item.direction)
                        // Every argument here is positional and must match the order of the text
                        // cell state's constructor. Swapping two colour values would compile
                        // without error but show the wrong colours.
                        state.copy(
                            text,
                            item.actionButtonsOf(context),
                            bubbleColor,
                            textColor,
                            bubbleResource,
                            actionButtonBackgroundColor,
                            actionButtonTextColor,
                            actionButtonBorderColor,
                            actionButtonBackgroundDisabledColor,
                        )
                    }
                    .onCellClicked { _ -> onMessageContainerClicked(item) }
                    .onCellTextClicked { text -> onMessageTextClicked(text) }
                    .onActionButtonClicked { uri, source ->
                        dispatchUriWithSource(source, uriHandler, uri)
                    }
                    .onSendPostBackMessage { actionId, text ->
                        onSendPostbackMessage(actionId, text)
                    }
                    .build()
            }
        }
    }

    /**
     * Shows the typing indicator in the inbound bubble colours. It reads those colours from
     * `MessagingTheme` instead of taking them as parameters.
     */
    fun createTypingIndicatorView(
        parentView: ViewGroup,
    ): View {
        return TypingIndicatorCellView(parentView.context).apply {
            render { typingIndicatorCellRendering ->
                typingIndicatorCellRendering.toBuilder()
                    .state { state ->
                        state.copy(
                            MessagingTheme.inboundMessageColor,
                            MessagingTheme.inboundMessageTextColor,
                        )
                    }
                    .build()
            }
        }
    }

    /**
     * Builds a text cell that always shows the `verify_failed_message` string, whatever the
     * container's content. It registers no click handlers, so it does not respond to taps.
     */
    fun createSystemMessageView(
        item: MessageLogEntry.MessageContainer,
        parentView: ViewGroup,
        outboundMessageTextColor: Int,
        dangerColor: Int,
    ): View {
        return TextCellView(parentView.context).apply {
            render { textCellRendering ->
                textCellRendering.toBuilder()
                    .state { state ->
                        state.copy(
                            context.getString(R.string.verify_failed_message),
                            bubbleColor = outboundMessageTextColor,
                            textColor = dangerColor.withAlpha(),
                            bubbleResource = bubbleResId(item.shape, item.direction),
                        )
                    }
                    .build()
            }
        }
    }

    /**
     * Shows a file the user is uploading as a file cell with its name and size. Only a failed
     * upload responds to taps.
     */
    @Suppress("LongParameterList")
    fun createFileUploadView(
        uploadContent: MessageContent.FileUpload,
        item: MessageLogEntry.MessageContainer,
        parentView: ViewGroup,
        outboundMessageColor: Int,
        outboundMessageTextColor: Int,
        inboundMessageColor: Int,
        inboundMessageTextColor: Int,
        dangerColor: Int,
        dangerTextColor: Int,
        onFailedMessageClicked: (MessageLogEntry.MessageContainer) -> Unit,
    ): View {
        return FileCellView(parentView.context).apply {
            render { fileRendering ->
                val textColor = when {
                    // Direction is checked first, then failure, so only an outbound failed upload
                    // gets `dangerTextColor`. Outbound Pending falls to the `else` branch and is
                    // faded to half alpha.
                    item.direction == MessageDirection.INBOUND -> inboundMessageTextColor
                    item.status is MessageStatus.Failed -> dangerTextColor
                    item.direction == MessageDirection.OUTBOUND && item.status is MessageStatus.Sent -> outboundMessageTextColor
                    else -> outboundMessageTextColor.withAlpha()
                }
                fileRendering.toBuilder()
                    .state { state ->
                        val iconBackgroundColor = if (item.direction == MessageDirection.INBOUND) {
                            inboundMessageColor
                        } else {
                            when (item.status) {
                                is MessageStatus.Pending -> outboundMessageColor.withAlpha()
                                is MessageStatus.Sent -> outboundMessageColor
                                is MessageStatus.Failed -> dangerColor
                            }
                        }
                        // The same text colour is passed for both text slots of the file cell, so
                        // the name and the size line always match.
                        state.copy(
                            uploadContent.name,
                            uploadContent.size,
                            textColor,
                            textColor,
                            iconBackgroundColor,
                            bubbleResId(item.shape, item.direction),
                        )
                    }
                    .onCellClicked {
                        // Taps on pending or sent uploads are ignored; only a failed upload
                        // reports back so the caller can act on it.
                        if (item.status is MessageStatus.Failed) {
                            onFailedMessageClicked(item)
                        }
                    }
                    .build()
            }
        }
    }

    /**
     * Shows a received or sent file attachment. Every tap, whatever the status, passes the raw
     * media URL to `onFileClicked`.
     */
    @Suppress("LongParameterList")
    fun createFileView(
        fileContent: MessageContent.File,
        item: MessageLogEntry.MessageContainer,
        parentView: ViewGroup,
        outboundMessageColor: Int,
        outboundMessageTextColor: Int,
        inboundMessageColor: Int,
        inboundMessageTextColor: Int,
        dangerColor: Int,
        dangerTextColor: Int,
        onFileClicked: (String) -> Unit,
    ): View {
        return FileCellView(parentView.context).apply {
            render { fileRendering ->
                val textColor = when {
                    // The Sent check comes before the Failed check, but the two conditions cannot
                    // both hold, so their order does not change the result.
                    item.direction == MessageDirection.INBOUND -> inboundMessageTextColor
                    item.direction == MessageDirection.OUTBOUND && item.status is MessageStatus.Sent -> outboundMessageTextColor
                    item.status is MessageStatus.Failed -> dangerTextColor
                    else -> outboundMessageTextColor.withAlpha()
                }
                fileRendering.toBuilder()
                    .state { state ->
                        val fallbackName = fileContent.mediaUrl.substringAfterLast("/")
                        // The file name is taken from the "name" query parameter when the URL has one
                        val fileName = try {
                            // If the URL has no `name` parameter, the text after the last slash is
                            // used. For ".../files/report.pdf" the result is "report.pdf", and a
                            // URL with no slash is used whole.
                            Uri.parse(fileContent.mediaUrl).getQueryParameter("name") ?: fallbackName
                        } catch (e: NullPointerException) {
                            // A NullPointerException while parsing or reading the query also falls
                            // back to the path-based name, so the cell still shows something.
                            fallbackName
                        }
                        val iconBackgroundColor = if (item.direction == MessageDirection.INBOUND) {
                            inboundMessageColor
                        } else {
                            when (item.status) {
                                is MessageStatus.Pending -> outboundMessageColor.withAlpha()
                                is MessageStatus.Sent -> outboundMessageColor
                                is MessageStatus.Failed -> dangerColor.withAlpha()
                            }
                        }
                        state.copy(
                            fileName,
                            fileContent.mediaSize,
                            textColor,
                            textColor,
                            iconBackgroundColor,
                            bubbleResId(item.shape, item.direction),
                        )
                    }
                    .onCellClicked { onFileClicked(fileContent.mediaUrl) }
                    .build()
            }
        }
    }

    /**
     * File-cell fallback for images whose media type cannot be previewed. It repeats
     * `createFileView`'s name lookup and colours, but has no failed-status text colour, so a
     * failed outbound image gets the faded outbound text colour.
     */
    @Suppress("LongParameterList")
    private fun createImageFileView(
        content: MessageContent.Image,
        item: MessageLogEntry.MessageContainer,
        parentView: ViewGroup,
        outboundMessageColor: Int,
        outboundMessageTextColor: Int,
        inboundMessageTextColor: Int,
        inboundMessageColor: Int,
        dangerColor: Int,
        onFileClicked: (String) -> Unit,
    ): View {
        return FileCellView(parentView.context).apply {
            render { fileRendering ->
                val bubbleColor = colorOrDefault(parentView.context, outboundMessageColor)
                // `bubbleColor` above is used only for the outbound icon background. The text
                // colour depends on direction and Sent status alone.
                val textColor = when {
                    item.direction == MessageDirection.INBOUND -> inboundMessageTextColor
                    item.direction == MessageDirection.OUTBOUND && item.status is MessageStatus.Sent -> outboundMessageTextColor
                    else -> outboundMessageTextColor.withAlpha()
                }
                fileRendering.toBuilder()
                    .state { state ->
                        val fallbackName = content.mediaUrl.substringAfterLast("/")
                        // The file name is taken from the "name" query parameter when the URL has one
                        val fileName = try {
                            Uri.parse(content.mediaUrl).getQueryParameter("name") ?: fallbackName
                        } catch (e: NullPointerException) {
                            fallbackName
                        }
                        // A pending outbound image's icon background is `bubbleColor` at half
                        // alpha. A failed one uses the danger colour, also at half alpha.
                        val iconBackgroundColor = if (item.direction == MessageDirection.INBOUND) {
                            inboundMessageColor
                        } else {
                            when (item.status) {
                                is MessageStatus.Pending -> bubbleColor.withAlpha()
                                is MessageStatus.Sent -> bubbleColor
                                is MessageStatus.Failed -> dangerColor.withAlpha()
                            }
                        }
                        state.copy(
                            fileName,
                            content.mediaSize,
                            textColor,
                            textColor,
                            iconBackgroundColor,
                            bubbleResId(item.shape, item.direction),
                        )
                    }
                    .onCellClicked { onFileClicked(content.mediaUrl) }
                    .build()
            }
        }
    }

    /**
     * Unlike the message builders, this one applies the caller's rendering update directly, so the
     * caller sets the form's whole state and callbacks.
     */
    fun createFormView(
        parentView: ViewGroup,
        renderingUpdate: (FormRendering) -> FormRendering
    ): FormView {
        return FormView(parentView.context).apply { render(renderingUpdate) }
    }

    /**
     * Does the same as `createFormView` for a single form field, with the field type fixed to
     * `Field`.
     */
    fun createFormFieldView(
        parentView: ViewGroup,
        renderingUpdate: (FormFieldRendering<Field>) -> FormFieldRendering<Field>,
    ): FormFieldView<Field> {
        return FormFieldView<Field>(parentView.context).apply { render(renderingUpdate) }
    }

    /**
     * Builds a horizontal carousel of cards, each with its own actions. Every action calls the
     * same `carouselItemClickListener`, which receives the `CarouselAction` so it can tell which
     * card button was tapped.
     */
    @Suppress("LongParameterList")
    fun createCarouselView(
        parentView: ViewGroup,
        content: MessageContent.Carousel,
        container: MessageLogEntry.MessageContainer,
        navigationButtonColor: Int,
        navigationIconColor: Int,
        textColor: Int,
        inboundMessageColor: Int,
        buttonTextColor: Int,
        buttonDisabledTextColor: Int,
        focusedStateBorderColor: Int,
        systemMessageColor: Int,
        carouselItemClickListener: (CarouselAction) -> Unit,
        disabledBackgroundColor: Int,
        actionBackgroundColor: Int,
    ): View = CarouselView(parentView.context).apply {
        // These three dimensions together set how far the card text is inset: the carousel margin,
        // the arrow size and the action button's horizontal padding.
        val basePadding = listOf(
            R.dimen.carousel_base_margin,
            UiAndroidR.dimen.carousel_arrow_size,
            UiAndroidR.dimen.action_button_padding_left_and_right
        )

        // The dimensions are resolved to pixels and then summed. If they resolve to 8, 32 and 12
        // px, the text margin is 52 px.
        val textMargin = basePadding.sumOf { parentView.resources.getDimensionPixelSize(it) }

        // The style, the items and the avatar are rebuilt each time the render lambda runs, from
        // the captured content and container.
        render { state ->
            val style = CarouselCellStyle(
                navigationButtonColor,
                navigationIconColor,
                systemMessageColor,
                textColor,
                textMargin,
                inboundMessageColor,
                buttonTextColor,
                buttonDisabledTextColor,
                isAvatarVisible = container.position == MessagePosition.GROUP_BOTTOM ||
                    container.position == MessagePosition.STANDALONE,
                disabledBackgroundColor = disabledBackgroundColor,
                actionBackgroundColor = actionBackgroundColor,
            )
            // Read once per render and shared by every unsupported action across all cards.
            val actionNotSupportedText =
                parentView.context.getString(R.string.zma_carousel_action_not_supported)
            // Cards keep the order of `content.items`, and actions keep their order within each
            // card. Any action that is neither Link nor Postback, WebView included, becomes an
            // Unsupported action showing the shared text.
            val items = content.items.map { messageItem ->
                val actions = messageItem.actions.map { action ->
                    when (action) {
                        is MessageAction.Link -> CarouselAction.Link(
                            action.id,
                            action.text,
                            carouselItemClickListener,
                            action.uri,
                        )

                        is MessageAction.Postback -> CarouselAction.Postback(
                            action.id,
                            action.text,
                            carouselItemClickListener,
                            action.isLoading,
                        )

                        else -> CarouselAction.Unsupported(
                            action.id,
                            actionNotSupportedText,
                            carouselItemClickListener,
                        )
                    }
                }
                // Title, description, media URL, media type and actions are passed positionally,
                // in the order the card data expects.
                CarouselCellData.Item(
                    messageItem.title,
                    messageItem.description,
                    messageItem.mediaUrl,
                    messageItem.mediaType,
                    actions,
                )
            }
            // With no avatar URL the avatar state is null. Otherwise it is a circular image on the
            // inbound bubble colour.
            val avatar = container.avatarUrl?.let { url ->
                AvatarImageState.Builder()
                    .backgroundColor(inboundMessageColor)
                    .mask(AvatarMask.CIRCLE)
                    .uri(url)
                    .build()
            }
            // Items, avatar and style replace the previous state's values; any other state fields
            // are carried over by `copy`.
            state.copy(items, avatar, style)
        }
    }

    /**
     * Only text and image content can carry action buttons. Any other content gives null rather
     * than an empty list, and the cells receive that null as is.
     */
    private fun MessageLogEntry.MessageContainer.actionButtonsOf(context: Context): List<ActionButton>? {
        return when (val content = message.content) {
            is MessageContent.Text -> {
                content.actions.toActionButtons(context)
            }

            is MessageContent.Image -> {
                content.actions.toActionButtons(context)
            }

            else -> null
        }
    }

    /**
     * A null action list stays null, while an empty list gives an empty list. Link and WebView
     * buttons record their `UrlSource` name in `type`, which `dispatchUriWithSource` later turns
     * back into a source.
     */
    private fun List<MessageAction>?.toActionButtons(context: Context): List<ActionButton>? =
        this?.mapNotNull { action ->
            when (action) {
                is MessageAction.Link -> ActionButton(
                    text = action.text,
                    uri = action.uri,
                    type = UrlSource.LINK_MESSAGE_ACTION.name
                )

                is MessageAction.Postback -> ActionButton(
                    text = action.text,
                    actionId = action.id,
                    isLoading = action.isLoading
                )

                is MessageAction.WebView -> ActionButton(
                    text = action.text,
                    uri = action.uri,
                    fallback = action.fallback,
                    type = UrlSource.WEBVIEW_MESSAGE_ACTION.name
                )

                // This branch comes after the three supported types, so it catches every other
                // action except Reply. Each such action becomes a disabled button with generic
                // "not supported" text. Reply actions reach `else` and are dropped by
                // `mapNotNull`.
                !is MessageAction.Reply -> ActionButton(
                    text = context.getString(UiAndroidR.string.zuia_option_not_supported),
                    isSupported = false,
                )

                else -> null
            }
        }

    /**
     * Inbound messages use left-side bubbles and outbound messages use right-side bubbles. Each of
     * the four shapes has its own drawable, so a message at the top of an outbound group gets the
     * top-right bubble.
     */
    private fun bubbleResId(shape: MessageShape, direction: MessageDirection) =
        when {
            shape == MessageShape.STANDALONE && direction == MessageDirection.INBOUND -> UiAndroidR.drawable.zma_bubble_standalone_left
            shape == MessageShape.GROUP_TOP && direction == MessageDirection.INBOUND -> UiAndroidR.drawable.zma_bubble_part_of_group_top_left
            shape == MessageShape.GROUP_MIDDLE && direction == MessageDirection.INBOUND -> UiAndroidR.drawable.zma_bubble_part_of_group_middle_left
            shape == MessageShape.GROUP_BOTTOM && direction == MessageDirection.INBOUND -> UiAndroidR.drawable.zma_bubble_part_of_group_bottom_left

            shape == MessageShape.STANDALONE && direction == MessageDirection.OUTBOUND -> UiAndroidR.drawable.zma_bubble_standalone_right
            shape == MessageShape.GROUP_TOP && direction == MessageDirection.OUTBOUND -> UiAndroidR.drawable.zma_bubble_part_of_group_top_right
            shape == MessageShape.GROUP_MIDDLE && direction == MessageDirection.OUTBOUND -> UiAndroidR.drawable.zma_bubble_part_of_group_middle_right
            shape == MessageShape.GROUP_BOTTOM && direction == MessageDirection.OUTBOUND -> UiAndroidR.drawable.zma_bubble_part_of_group_bottom_right
            else -> UiAndroidR.drawable.zma_bubble_standalone_left
        }

    /**
     * Follows the same shape and direction mapping as `bubbleResId`, but returns the image cell's
     * own direction values. It has the same inbound-single fallback.
     */
    private fun imageCellShape(shape: MessageShape, direction: MessageDirection) =
        when {
            shape == MessageShape.STANDALONE && direction == MessageDirection.INBOUND -> ImageCellDirection.INBOUND_SINGLE
            shape == MessageShape.GROUP_TOP && direction == MessageDirection.INBOUND -> ImageCellDirection.INBOUND_TOP
            shape == MessageShape.GROUP_MIDDLE && direction == MessageDirection.INBOUND -> ImageCellDirection.INBOUND_MIDDLE
            shape == MessageShape.GROUP_BOTTOM && direction == MessageDirection.INBOUND -> ImageCellDirection.INBOUND_BOTTOM

            shape == MessageShape.STANDALONE && direction == MessageDirection.OUTBOUND -> ImageCellDirection.OUTBOUND_SINGLE
            shape == MessageShape.GROUP_TOP && direction == MessageDirection.OUTBOUND -> ImageCellDirection.OUTBOUND_TOP
            shape == MessageShape.GROUP_MIDDLE && direction == MessageDirection.OUTBOUND -> ImageCellDirection.OUTBOUND_MIDDLE
            shape == MessageShape.GROUP_BOTTOM && direction == MessageDirection.OUTBOUND -> ImageCellDirection.OUTBOUND_BOTTOM
            else -> ImageCellDirection.INBOUND_SINGLE
        }

    /**
     * Returns the given colour whenever it is non-null. The theme's message colour resource is
     * read only for a null argument.
     */
    private fun colorOrDefault(context: Context, outboundMessageColor: Int?) =
        outboundMessageColor ?: ContextCompat.getColor(context, R.color.zma_color_message)

    /**
     * Keeps the red, green and blue channels and scales only the existing alpha. With the default
     * factor, an opaque colour (alpha 255) becomes alpha 128, because 127.5 rounds half up; a
     * colour already at alpha 100 becomes 50.
     */
    fun Int.withAlpha(factor: Float = 0.5f): Int {
        val originalAlpha = Color.alpha(this) // Get the original alpha value
        val newAlpha =
            (originalAlpha * factor).roundToInt() // Scale the alpha value by the given factor

        val red = Color.red(this) // Extract the red color component
        val green = Color.green(this) // Extract the green color component
        val blue = Color.blue(this) // Extract the blue color component

        // The scaled alpha is not clamped here, so factors between 0 and 1 are the range that
        // keeps it within 0 to 255.
        return Color.argb(newAlpha, red, green, blue)
    }

    /**
     * Turns the source string carried by an action button back into a `UrlSource` and opens the
     * URI with it. If `findByType` returns null, nothing is opened and the tap is dropped.
     */
    private fun dispatchUriWithSource(source: String, uriHandler: UriHandler, uri: String) {
        UrlSource.findByType(source)?.let { uriHandler.handle(uri, it) }
    }
}
