/*
 * Stands in for a window's Window.Callback and forwards every callback to the wrapped one
 * unchanged. Touch and key dispatch, and action mode start and finish, first call the supplied
 * hooks. The hooks run before the wrapped callback, so they see each of these events whether or
 * not the wrapped callback consumes it. Every override is final except onWindowFocusChanged, which
 * subclasses may extend but must still call through.
 */
package io.telrovio.sdk.internal.input

import android.annotation.TargetApi
import android.os.Build
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import androidx.annotation.CallSuper

/**
 * Wraps an existing [Window.Callback] and allows for its [.dispatchTouchEvent] to be hooked.
 *
 * @property windowCallback The original [Window.Callback] to call into.
 * @constructor Create a new instance with an existing callback.
 */
internal open class WindowCallbackWrapper(
  val windowCallback: Window.Callback,
  private val onTouch: (MotionEvent?) -> Unit,
  private val onKeyPress: (KeyEvent?) -> Unit,
  private val onActionModeChange: (Boolean) -> Unit
) : Window.Callback {

  @CallSuper
  final override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
    return windowCallback.dispatchGenericMotionEvent(event)
  }

  @CallSuper
  final override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
    // The hook sees the key event before the app's callback handles it; the wrapped callback's
    // result is returned unchanged.
    onKeyPress(event)
    return windowCallback.dispatchKeyEvent(event)
  }

  @CallSuper
  final override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
    return windowCallback.dispatchKeyShortcutEvent(event)
  }

  @CallSuper
  final override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
    return windowCallback.dispatchPopulateAccessibilityEvent(event)
  }

  @CallSuper
  final override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
    // The touch hook runs first, then the event goes on to the original callback, whose return
    // value decides whether it was consumed.
    onTouch(event)
    return windowCallback.dispatchTouchEvent(event)
  }

  @CallSuper
  final override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
    return windowCallback.dispatchTrackballEvent(event)
  }

  @CallSuper
  final override fun onActionModeFinished(mode: ActionMode?) {
    // Reports false on finish and true on start, so the hook receives a running flag for whether
    // an action mode is showing.
    onActionModeChange.invoke(false)
    windowCallback.onActionModeFinished(mode)
  }

  @CallSuper
  final override fun onActionModeStarted(mode: ActionMode?) {
    // The hook is told before the wrapped callback reacts to the new action mode.
    onActionModeChange.invoke(true)
    windowCallback.onActionModeStarted(mode)
  }

  @CallSuper
  final override fun onAttachedToWindow() {
    windowCallback.onAttachedToWindow()
  }

  @CallSuper
  final override fun onContentChanged() {
    windowCallback.onContentChanged()
  }

  @CallSuper
  final override fun onCreatePanelMenu(
    featureId: Int,
    menu: Menu
  ): Boolean {
    return windowCallback.onCreatePanelMenu(
      featureId,
      menu
    )
  }

  @CallSuper
  final override fun onCreatePanelView(featureId: Int): View? {
    return windowCallback.onCreatePanelView(featureId)
  }

  @CallSuper
  final override fun onDetachedFromWindow() {
    windowCallback.onDetachedFromWindow()
  }

  @CallSuper
  final override fun onMenuItemSelected(
    featureId: Int,
    item: MenuItem
  ): Boolean {
    return windowCallback.onMenuItemSelected(
      featureId,
      item
    )
  }

  @CallSuper
  final override fun onMenuOpened(
    featureId: Int,
    menu: Menu
  ): Boolean {
    return windowCallback.onMenuOpened(
      featureId,
      menu
    )
  }

  @CallSuper
  final override fun onPanelClosed(
    featureId: Int,
    menu: Menu
  ) {
    windowCallback.onPanelClosed(
      featureId,
      menu
    )
  }

  @CallSuper
  final override fun onPreparePanel(
    featureId: Int,
    view: View?,
    menu: Menu
  ): Boolean {
    return windowCallback.onPreparePanel(
      featureId,
      view,
      menu
    )
  }

  @CallSuper
  final override fun onSearchRequested(): Boolean {
    return windowCallback.onSearchRequested()
  }

  @CallSuper
  @TargetApi(Build.VERSION_CODES.N)
  final override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
    return windowCallback.onSearchRequested(searchEvent)
  }

  @CallSuper
  final override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
    windowCallback.onWindowAttributesChanged(attrs)
  }

  @CallSuper
  open override fun onWindowFocusChanged(hasFocus: Boolean) {
    windowCallback.onWindowFocusChanged(hasFocus)
  }

  @CallSuper
  final override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
    return this.windowCallback.onWindowStartingActionMode(callback)
  }

  @CallSuper
  @TargetApi(Build.VERSION_CODES.M)
  final override fun onWindowStartingActionMode(
    callback: ActionMode.Callback?,
    mode: Int
  ): ActionMode? {
    return this.windowCallback.onWindowStartingActionMode(
      callback,
      mode
    )
  }
}
