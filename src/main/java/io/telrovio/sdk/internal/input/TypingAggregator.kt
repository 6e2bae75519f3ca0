/*
 * Tracks text input and focus on the EditTexts inside one attached ViewGroup and turns them into
 * input-change and focus-change events for the producers. attach() walks the hierarchy, installs
 * hierarchy listeners on every nested group and wraps each EditText in an EditTextWatcher kept in
 * a weak map. It also installs one global focus listener that keeps focusedWatcher current. The
 * watchers classify each edit as cut, paste or unknown by comparing it with the clipboard, mask
 * the text and send the event. reset() undoes all of this and must run before a new root is
 * attached, which attach() does itself.
 */
package io.telrovio.sdk.internal.input

import android.content.Context
import android.content.res.Resources
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import io.telrovio.models.v2.FocusChange
import io.telrovio.models.v2.InputChange
import io.telrovio.models.v2.InputChange.InputAction
import io.telrovio.models.v2.TargetElement
import io.telrovio.sdk.Logger
import io.telrovio.sdk.internal.producer.FocusChangeProducer
import io.telrovio.sdk.internal.producer.InputChangeProducer
import io.telrovio.sdk.internal.producer.KeyPressProducer
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/** Aggregates text input on supported [EditText]s within a given [ViewGroup]. */
internal class TypingAggregator(
  context: Context,
  textMaskerFactory: TextMaskerFactory,
  inputChangeProducer: InputChangeProducer,
  keyPressProducer: KeyPressProducer,
  focusChangeProducer: FocusChangeProducer
) : BaseTextInput(
  context,
  textMaskerFactory,
  inputChangeProducer,
  keyPressProducer,
  focusChangeProducer
) {

  /**
   * Keys are weak, so a field that is collected drops out on its own; the watcher holds its field
   * only through a WeakReference, because a strong reference from the value would keep the key
   * alive.
   */
  private val watchers = WeakHashMap<EditText, EditTextWatcher>()

  /**
   * One listener instance is kept so that reset() can remove the same object it added.
   */
  private val focusListener = ViewTreeObserver.OnGlobalFocusChangeListener(::onGlobalFocusChanged)

  override fun getTargetElement(): TargetElement? =
    focusedWatcher?.targetElement

  override fun getFocusedTextMasker(): TextMasker? =
    focusedWatcher?.textMasker

  override fun getHostView(): View? =
    focusedWatcher?.textView?.get()

  private var rootGroup: ViewGroup? = null

  /**
   * Counter appended to target ids; it only grows until reset(), so a field that is removed and
   * added again gets a new id.
   */
  private var elementIndex = 0

  override fun attach(viewGroup: ViewGroup) {
    // Clears the previous root's watchers and listeners first, while rootGroup still points at
    // that root.
    reset()
    attachHierarchyListeners(viewGroup, resolveViewName(null, viewGroup), true)
    viewGroup.viewTreeObserver?.addOnGlobalFocusChangeListener(focusListener)
    // Stored last so that the next reset() can find this root and detach from it.
    rootGroup = viewGroup
  }

  override fun reset() {
    super.reset()
    elementIndex = 0
    // Each watcher is unhooked and its masker reset before the map is cleared.
    watchers.forEach { (editText, watcher) ->
      watcher?.textMasker?.reset()
      editText.removeTextChangedListener(watcher)
    }
    watchers.clear()
    rootGroup?.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusListener)
    // The hierarchy listeners go too, or the old hierarchy would track fields added to it later.
    fun detach(group: ViewGroup) {
      group.setOnHierarchyChangeListener(null)
      for (i in 0 until group.childCount) (group.getChildAt(i) as? ViewGroup)?.let(::detach)
    }
    rootGroup?.let(::detach)
    rootGroup = null
    focusedWatcher = null
  }

  private fun onGlobalFocusChanged(
    oldFocus: View?,
    newFocus: View?
  ) {
    // Focus lost is sent before focus gained, so consumers see the old field leave before the new
    // one enters.
    if (oldFocus is EditText) dispatchFocusChange(oldFocus, isFocused = false)
    if (newFocus is EditText) dispatchFocusChange(newFocus, isFocused = true)
    // Focus moving to a non-EditText or an untracked field leaves no focused watcher, so the
    // target element, the focused masker and the host view become null.
    focusedWatcher = (newFocus as? EditText)?.let { watchers[it] }
  }

  private fun attachHierarchyListeners(
    viewGroup: ViewGroup,
    parentName: String,
    attachWatchers: Boolean
  ) {
    // Hierarchy listeners keep tracking current: fields added later are wrapped and fields removed
    // are unwrapped.
    viewGroup.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
      override fun onChildViewAdded(
        parent: View?,
        child: View?
      ) {
        if (child is EditText) {
          trackEditText(child, parentName)
        } else if (child is ViewGroup) {
          attachHierarchyListeners(
            child,
            resolveViewName(parentName, child),
            true
          )
        }
      }

      override fun onChildViewRemoved(
        parent: View?,
        child: View?
      ) {
        if (child is EditText) {
          val watcher = watchers[child]
          watcher?.textMasker?.reset()
          child.removeTextChangedListener(watcher)
          watchers.remove(child)
        } else if (child is ViewGroup) {
          // A removed group is walked with attachWatchers false, which unwraps every EditText
          // beneath it.
          attachHierarchyListeners(
            child,
            resolveViewName(parentName, child),
            false
          )
        }
      }
    })
    for (i in 0 until viewGroup.childCount) {
      val child = viewGroup.getChildAt(i)
      if (child is EditText) {
        if (attachWatchers) {
          trackEditText(child, parentName)
        } else {
          val watcher = watchers[child]
          watcher?.textMasker?.reset()
          child.removeTextChangedListener(watcher)
          watchers.remove(child)
        }
      }
      // Nested groups pass down their own resolved name, which becomes the name of fields that
      // have no resource id.
      if (child is ViewGroup) {
        attachHierarchyListeners(
          child,
          resolveViewName(parentName, child),
          attachWatchers
        )
      }
    }
  }

  private var focusedWatcher: EditTextWatcher? = null

  private fun trackEditText(
    editText: EditText,
    parentName: String
  ) {
    // A field with a resource id uses its entry name; otherwise it takes its parent's name. For
    // example, an id-less field under a group named "login_form", tracked when elementIndex is 3,
    // gets target_id "login_form_3".
    val viewName = resolveViewName(parentName, editText)
    val targetElement = TargetElement(
      target_id = "${viewName}_$elementIndex",
      target_type = InputTypeFormatter.describeInputType(editText.inputType)
    )
    elementIndex++
    val watcher = EditTextWatcher(
      textView = WeakReference(editText),
      targetElement = targetElement,
      textMasker = textMaskerFactory.createTextMasker()
    )
    // The watcher is registered before dispatching, because dispatchFocusChange looks it up in
    // watchers.
    watchers[editText] = watcher
    // A field that already has focus when tracked gets no global focus callback, so focus gained
    // is sent here.
    if (editText.isFocused) {
      focusedWatcher = watcher
      dispatchFocusChange(
        editText,
        isFocused = true
      )
    }
    editText.addTextChangedListener(watcher)
  }

  private fun dispatchFocusChange(
    editText: EditText,
    isFocused: Boolean
  ) {
    // Nothing is sent while the producer is stopped, and untracked fields are ignored.
    if (!focusChangeProducer.started) return
    val watcher = watchers[editText] ?: return
    val event = FocusChange(
      determinedAt = SystemClock.elapsedRealtime(),
      type = if (isFocused) FocusChange.FocusChangeType.FOCUS_GAINED else FocusChange.FocusChangeType.FOCUS_LOST,
      target = watcher.targetElement
    )
    val view = watcher.textView.get()
    if (focusChangeProducer.started) {
      val targetId = event.target?.target_id
      if (targetId != null && view != null) {
        // The id-to-view mapping is reported before the event that uses the id.
        focusChangeProducer.reportTargetElement(targetId, view)
      }
      focusChangeProducer.dispatcher.sendMessageWithObject(focusChangeProducer.producerId, event)
    }
  }

  inner class EditTextWatcher(
    val textView: WeakReference<View>,
    val targetElement: TargetElement,
    val textMasker: TextMasker
  ) : TextWatcher {

    /**
     * Reset on every change in beforeTextChanged, so a label never carries over from an earlier
     * edit.
     */
    private var changeType = InputAction.UNKNOWN

    override fun beforeTextChanged(
      charSequence: CharSequence?,
      start: Int,
      count: Int,
      after: Int
    ) {
      if (!inputChangeProducer.started) return
      changeType = InputAction.UNKNOWN
      if (charSequence == null) return

      // Best effort to determine the change type from this callback.
      // The event itself is sent from onTextChanged.
      if (isFocused && after == 0) {
        // If the removed text matches what is on the clipboard, treat the change as a cut.
        clipboard.primaryClip
          ?.getItemAt(0)
          ?.text
          ?.toString()
          ?.let { copiedText ->
            if (copiedText.length == count) {
              val deletedText =
                charSequence
                  .subSequence(
                    start,
                    start + count
                  ).toString()
              if (deletedText == copiedText) {
                changeType = InputAction.CUT
              }
            }
          }
      }
    }

    override fun onTextChanged(
      charSequence: CharSequence?,
      start: Int,
      before: Int,
      count: Int
    ) {
      if (!inputChangeProducer.started) return
      if (charSequence == null) return

      // Best effort to determine the change type from this callback.
      if (isFocused) {
        // Here count is the number of inserted characters. Inserting exactly the clipboard text
        // labels the change PASTE, overriding the value set in beforeTextChanged.
        clipboard.primaryClip
          ?.getItemAt(0)
          ?.text
          ?.toString()
          ?.let { copiedText ->
            if (copiedText.length == count) {
              val addedText =
                charSequence
                  .subSequence(
                    start,
                    start + count
                  ).toString()
              if (addedText == copiedText) {
                changeType = InputAction.PASTE
              }
            }
          }
      }

      // Compared by target element, so the event says whether this field is the one holding focus.
      val isFocusedTarget = targetElement == focusedWatcher?.targetElement
      val maskedText = textMasker.maskText(charSequence) ?: ""
      // Only flags text longer than 256 characters; what happens to the text itself is up to the
      // masker.
      val isLargeText = charSequence.length > 256
      val event = InputChange(
        determinedAt = SystemClock.elapsedRealtime(),
        target = targetElement,
        focus = isFocusedTarget,
        maskedText = maskedText,
        truncatedText = isLargeText,
        action = changeType
      )
      val view = textView.get()
      if (inputChangeProducer.started) {
        val targetId = event.target?.target_id
        if (targetId != null && view != null) {
          inputChangeProducer.reportTargetElement(targetId, view)
        }
        inputChangeProducer.dispatcher.sendMessageWithObject(inputChangeProducer.producerId, event)
      }
      // Cleared after each change, so the clipboard checks run again only once isFocused is set
      // true before the next edit.
      isFocused = false
    }

    override fun afterTextChanged(editable: Editable?) {
      // No-op.
    }
  }

  companion object {
    /** Resolves a given [view] into a namespaced name. */
    @PublishedApi
    internal fun resolveViewName(
      parentName: String?,
      view: View
    ): String {
      // Used when no parent name is given, as for the root.
      val resolvedName = parentName ?: "android_view"
      if (view.id == View.NO_ID) {
        return resolvedName
      }
      // Ids without a resource entry, such as generated ids, throw NotFoundException and fall back
      // to the parent name.
      return try {
        view.resources.getResourceEntryName(view.id)
      } catch (e: Resources.NotFoundException) {
        Logger.debug(
          "TypingAggregator",
          "Unable to find id for $view"
        )
        resolvedName
      }
    }
  }
}
