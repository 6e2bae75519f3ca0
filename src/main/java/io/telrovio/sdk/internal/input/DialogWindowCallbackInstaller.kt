/*
 * Wraps an activity's window callback so that focus changes move tracking between the activity
 * window and the windows of its DialogFragments. When the activity loses focus, each dialog window
 * is passed to onWindowChange and its callback is wrapped once. When focus returns, the activity
 * window is passed back and the dialog callbacks are unwrapped. Without the fragment library on
 * the classpath, the callback only forwards.
 */
package io.telrovio.sdk.internal.input

import android.app.Activity
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import io.telrovio.sdk.internal.FocusStateForwarder
import io.telrovio.sdk.internal.KeyEventForwarder
import io.telrovio.sdk.internal.TouchEventForwarder
import io.telrovio.sdk.internal.TypingAggregatorAttacher
import io.telrovio.sdk.internal.common.ClassPresence
import java.lang.ref.WeakReference

internal class DialogWindowCallbackInstaller(
    activity: Activity,
    windowCallback: Window.Callback,
    private val onWindowChange: TypingAggregatorAttacher,
    private val onTouch: TouchEventForwarder,
    private val onKeyPress: KeyEventForwarder,
    private val onActionModeChange: FocusStateForwarder,
) : WindowCallbackWrapper(windowCallback, onTouch, onKeyPress, onActionModeChange) {
    /**
     * Weak so the callback does not keep a finished activity alive.
     */
    private val activityRef = WeakReference(activity)

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The original callback always runs first, before any tracking logic.
        windowCallback.onWindowFocusChanged(hasFocus)

        if (!ClassPresence.isPresent("androidx.fragment.app.FragmentActivity")) {
            return
        }

        // Activities that are not FragmentActivity get forwarding only.
        val fragmentActivity = activityRef.get() as? FragmentActivity ?: return

        // Activity regained focus: go back to its window, even when no dialog window is left.
        if (hasFocus) {
            fragmentActivity.window?.let { onWindowChange.invoke(it) }
        }

        fragmentActivity.supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is DialogFragment) {
                // Dialogs not showing a window are skipped; the remaining fragments are still
                // visited.
                val window = fragment.dialog?.window ?: return@forEach

                // Activity regained focus: unwrap the dialog's callback; otherwise track the dialog
                // window and wrap its callback.
                if (hasFocus) {
                    // Only one wrapper layer is removed, restoring the callback it wrapped.
                    if (window.callback is WindowCallbackWrapper) {
                        val wrapper = (window.callback as WindowCallbackWrapper)
                        window.callback = wrapper.windowCallback
                    }
                } else {
                    onWindowChange.invoke(window)
                    // A callback that is already wrapped is not wrapped a second time.
                    if (window.callback is WindowCallbackWrapper) {
                        return@forEach
                    }

                    window.callback =
                        WindowCallbackWrapper(
                            window.callback,
                            onTouch,
                            onKeyPress,
                            onActionModeChange,
                        )
                }
            }
        }
    }
}
