package io.telrovio.sdk.internal.input

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.textInputServiceFactory
import io.telrovio.models.v2.TargetElement
import io.telrovio.sdk.internal.common.ClassPresence
import io.telrovio.sdk.internal.producer.FocusChangeProducer
import io.telrovio.sdk.internal.producer.InputChangeProducer
import io.telrovio.sdk.internal.producer.KeyPressProducer
import java.lang.ref.WeakReference

/**
 * Tracks text input in Compose UIs. It installs a TextInputService factory that reports back to
 * this object, and it uses the Compose root view as the host view.
 */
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
     * Held weakly so this tracker does not keep a detached view tree alive.
     */
    private var hostView: WeakReference<View>? = null
    internal var viewKey: String? = null
    internal var isAttached = false
    internal val hostBounds = Rect()
    internal var contextName = ""

    private val inputsByKey = mutableMapOf<String, TextMasker>()

    @OptIn(InternalComposeUiApi::class)
    override fun attach(viewGroup: ViewGroup) {
        // Only use TextInputService if the class exists (we have Compose)
        if (!ClassPresence.isPresent("androidx.compose.ui.platform.ViewRootForTest")) {
            return
        }

        // Installed before the root search, so text input services Compose creates later report to
        // this instance.
        textInputServiceFactory = TextInputServiceFactory(this)

        findComposeRoot(viewGroup)
        // The root may not be inflated yet. Search once more on the next global layout, then drop
        // the listener even if that search also finds nothing.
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
     * Null until a viewKey is set. The text hash is always empty here.
     */
    override fun getState(): TargetElement? =
        viewKey?.let { TargetElement(target_id = it, target_type = "") }

    /**
     * Null when there is no viewKey or no masker is stored under it.
     */
    override fun getFocusedInput(): TextMasker? = viewKey?.let { inputsByKey[it] }

    override fun getHostView(): View? = hostView?.get()

    override fun reset() {
        super.reset()
        hostView = null
        isAttached = false
        inputsByKey.clear()
        viewKey = null
        hostBounds.set(0, 0, 0, 0)
        contextName = ""
    }

    /**
     * Depth-first search that skips non-ViewGroup children. It keeps going after a match, so the
     * last Compose root visited becomes the host.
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
