/*
 * Tracks Jetpack Compose text fields by installing a process-wide text input service factory that
 * hands this object to each wrapped service. A field's session runs from startInput through any
 * number of updateState calls to stopInput. During a session, viewKey names the field and selects
 * its masker. Focus and input changes are sent through report, which registers the weakly held
 * Compose root view under the current key. The root is found by walking the view tree on attach,
 * or once after the next layout if it is not there yet.
 */
package io.telrovio.sdk.internal.input

import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.textInputServiceFactory
import androidx.compose.ui.text.input.TextFieldValue
import io.telrovio.models.v2.FocusChange
import io.telrovio.models.v2.InputChange
import io.telrovio.models.v2.TargetElement
import io.telrovio.sdk.internal.common.ClassPresence
import io.telrovio.sdk.internal.producer.FocusChangeProducer
import io.telrovio.sdk.internal.producer.InputChangeProducer
import io.telrovio.sdk.internal.producer.KeyPressProducer
import io.telrovio.sdk.internal.producer.TargetElementProducer
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class ComposeTextInput(
    context: Context,
    textMaskerFactory: TextMaskerFactory,
    inputChangeProducer: InputChangeProducer,
    keyPressProducer: KeyPressProducer,
    focusChangeProducer: FocusChangeProducer,
) : BaseTextInput(
    context,
    textMaskerFactory,
    inputChangeProducer,
    keyPressProducer,
    focusChangeProducer,
) {
    /**
     * Held weakly so the tracker does not keep the Compose root alive.
     */
    private var hostView: WeakReference<View>? = null
    /**
     * Non-null only between startInput and stopInput; the target element and masker lookup both
     * depend on it.
     */
    internal var viewKey: String? = null
    internal var isAttached = false
    internal val hostBounds = Rect()
    internal var contextName = ""

    /**
     * Entries are removed only by reset, so the map size keeps growing and yields a fresh key for
     * each session.
     */
    private val maskersByKey = mutableMapOf<String, TextMasker>()

    @OptIn(InternalComposeUiApi::class)
    override fun attach(viewGroup: ViewGroup) {
        // Only use TextInputService if the class exists (we have Compose)
        if (!ClassPresence.isPresent("androidx.compose.ui.platform.ViewRootForTest")) {
            return
        }

        // Replaces Compose's global factory, so every Compose text field created afterwards in the
        // process goes through TextInputServiceFactory.
        textInputServiceFactory = TextInputServiceFactory(this)

        findComposeRoot(viewGroup)
        // With no root found yet, a one-shot layout listener retries the search once; it removes
        // itself after that single try, whether or not a root was found.
        if (!isAttached) {
            viewGroup.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        findComposeRoot(viewGroup)
                        viewGroup.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                },
            )
        }
    }

    /**
     * Null until a viewKey is set. The target type is always empty here.
     */
    override fun getTargetElement(): TargetElement? =
        viewKey?.let { TargetElement(target_id = it, target_type = "") }

    /**
     * Null outside a session, which makes the base class fall back to its shared masker.
     */
    override fun getFocusedTextMasker(): TextMasker? = viewKey?.let { maskersByKey[it] }

    override fun getHostView(): View? = hostView?.get()

    override fun reset() {
        super.reset()
        hostView = null
        isAttached = false
        maskersByKey.clear()
        viewKey = null
        hostBounds.set(0, 0, 0, 0)
        contextName = ""
    }

    /** Compose focused a text field: it gets a key and a masker of its own. */
    fun startInput() {
        // Keys come from the map size: the first session gets "compose_view_0" and the next
        // "compose_view_1". Refocusing the same field still creates a new key and masker.
        viewKey = "compose_view_${maskersByKey.size}".also { maskersByKey[it] = textMaskerFactory.createTextMasker() }
        // Sent after the key is set so that the event carries the new target.
        report(focusChangeProducer, FocusChange(SystemClock.elapsedRealtime(), FocusChange.FocusChangeType.FOCUS_GAINED, getTargetElement()))
    }

    /** A new value whose text is unchanged (the cursor or selection moved) is no input change. */
    fun updateState(oldValue: TextFieldValue?, newValue: TextFieldValue) {
        if (oldValue?.text == newValue.text) return
        // Without an active key there is no masker, and the masked text is empty.
        val maskedText = getFocusedTextMasker()?.maskText(newValue.text) ?: ""
        // The flag depends only on raw length: 300 characters gives true, 256 gives false. The
        // text itself is not shortened here.
        report(inputChangeProducer, InputChange(determinedAt = SystemClock.elapsedRealtime(), target = getTargetElement(),
            focus = viewKey != null, maskedText = maskedText, truncatedText = newValue.text.length > 256))
    }

    fun stopInput() {
        // Sent before the key is cleared so that the lost-focus event still names its field.
        report(focusChangeProducer, FocusChange(SystemClock.elapsedRealtime(), FocusChange.FocusChangeType.FOCUS_LOST, getTargetElement()))
        viewKey = null
    }

    /**
     * Float edges are rounded to the nearest pixel, e.g. 10.6 becomes 11.
     */
    fun notifyFocusedRect(rect: androidx.compose.ui.geometry.Rect) =
        hostBounds.set(rect.left.roundToInt(), rect.top.roundToInt(), rect.right.roundToInt(), rect.bottom.roundToInt())

    /** Sends the event as the view trackers do, with the host view registered under the field's key. */
    private fun report(producer: TargetElementProducer, event: Any) {
        if (!producer.started) return
        val view = getHostView()
        viewKey?.let { if (view != null) producer.reportTargetElement(it, view) }
        producer.dispatcher.sendMessageWithObject(producer.producerId, event)
    }

    /**
     * Depth-first search that does not descend into a found root. If several roots exist, the last
     * one visited overwrites the earlier ones.
     */
    private fun findComposeRoot(group: ViewGroup) {
        if (group is ViewRootForTest) {
            hostView = WeakReference(group)
            contextName = group.context::class.java.simpleName
            isAttached = true
        } else {
            for (i in 0 until group.childCount) {
                val childView = group.getChildAt(i)
                if (childView is ViewGroup) {
                    findComposeRoot(childView)
                }
            }
        }
    }
}
