/*
 * Holds what the text input trackers share: the masker factory and a default masker, the three
 * event producers and the active and focused flags. Subclasses supply the attach step, the target
 * element, the host view and an optional per-field masker. handleKeyEvent turns a platform
 * KeyEvent into a KeyPress and sends it through the key press producer's dispatcher. Before
 * sending, it registers the host view under the target id. reset puts the default masker and both
 * flags back to their start state.
 */
package io.telrovio.sdk.internal.input

import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import io.telrovio.models.v2.KeyPress
import io.telrovio.models.v2.TargetElement
import io.telrovio.sdk.internal.producer.FocusChangeProducer
import io.telrovio.sdk.internal.producer.InputChangeProducer
import io.telrovio.sdk.internal.producer.KeyPressProducer

internal abstract class BaseTextInput(
    context: Context,
    val textMaskerFactory: TextMaskerFactory,
    protected val inputChangeProducer: InputChangeProducer,
    protected val keyPressProducer: KeyPressProducer,
    protected val focusChangeProducer: FocusChangeProducer,
) {
    protected val clipboard: ClipboardManager =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * Default masker, used whenever the subclass reports no focused masker.
     */
    protected val textMasker = textMaskerFactory.createTextMasker()

    var isActive = false
    var isFocused = false

    abstract fun attach(viewGroup: ViewGroup)

    abstract fun getTargetElement(): TargetElement?

    abstract fun getFocusedTextMasker(): TextMasker?

    abstract fun getHostView(): View?

    open fun reset() {
        textMasker.reset()
        isFocused = false
        isActive = false
    }

    fun handleKeyEvent(keyEvent: KeyEvent?) {
        // Nothing is built or sent while the producer is stopped.
        if (!keyPressProducer.started) {
            return
        }

        if (keyEvent == null) {
            return
        }

        // A code of 0 in maskedKey and an empty specialKey mark which kind of key was pressed;
        // only one of them is filled per event.
        var maskedChar: Char = Char.MIN_VALUE
        var specialKey = ""

        val unicodeChar = keyEvent.unicodeChar

        // A unicodeChar of 0 means the key has no printable character, so its key code name is
        // sent without the prefix, e.g. KEYCODE_ENTER becomes "ENTER".
        if (unicodeChar == 0) {
            specialKey = KeyEvent.keyCodeToString(keyEvent.keyCode).removePrefix("KEYCODE_")
        } else {
            // The focused field's own masker takes precedence over the shared one.
            val textMasker = getFocusedTextMasker() ?: textMasker
            maskedChar = textMasker.mask(unicodeChar.toChar())
        }

        // Actions other than down and up, such as ACTION_MULTIPLE, are sent as UNKNOWN rather than
        // dropped.
        val keyPressType =
            when (keyEvent.action) {
                KeyEvent.ACTION_DOWN -> KeyPress.KeyPressType.KEY_DOWN
                KeyEvent.ACTION_UP -> KeyPress.KeyPressType.KEY_UP
                else -> KeyPress.KeyPressType.UNKNOWN
            }

        val keyPress =
            KeyPress(
                determinedAt = keyEvent.eventTime,
                type = keyPressType,
                specialKey = specialKey,
                maskedKey = maskedChar.code,
                target = getTargetElement(),
                altKey = keyEvent.isAltPressed,
                controlKey = keyEvent.isCtrlPressed,
                metaKey = keyEvent.isMetaPressed,
                shiftKey = keyEvent.isShiftPressed,
            )

        val hostView = getHostView()
        // started is read again just before sending.
        if (keyPressProducer.started) {
            val targetId = keyPress.target?.target_id
            // The host view is registered only when both a target id and a live view exist; the
            // event is still sent without them.
            if (targetId != null && hostView != null) {
                keyPressProducer.reportTargetElement(targetId, hostView)
            }
            keyPressProducer.dispatcher.sendMessageWithObject(keyPressProducer.producerId, keyPress)
        }
    }
}
