/*
 * Function types that forward touch, key and focus events from a window callback, and that
 * re-attach the trackers to a newly focused window.
 */
package io.telrovio.sdk.internal

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Window

/** Re-attaches the text trackers to the window that now has focus. */
internal typealias TypingAggregatorAttacher = (Window) -> Unit

internal typealias TouchEventForwarder = (MotionEvent?) -> Unit

internal typealias KeyEventForwarder = (KeyEvent?) -> Unit

internal typealias FocusStateForwarder = (Boolean) -> Unit
