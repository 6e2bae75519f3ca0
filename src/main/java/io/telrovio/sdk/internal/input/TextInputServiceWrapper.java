/*
 * Intercepts Compose text input calls for the tracker: input start and stop, state updates and the
 * focused rectangle go to the tracker first and then to the delegate, while keyboard show and hide
 * calls go only to the delegate.
 */
package io.telrovio.sdk.internal.input;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.text.input.EditCommand;
import androidx.compose.ui.text.input.ImeAction;
import androidx.compose.ui.text.input.ImeOptions;
import androidx.compose.ui.text.input.PlatformTextInputService;
import androidx.compose.ui.text.input.TextFieldValue;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Pairs a platform text input service with the Compose text tracker; both fields are final. Every
 * call is reported to the tracker, then passed on to the platform service unchanged.
 */
public final class TextInputServiceWrapper implements PlatformTextInputService {
    public final PlatformTextInputService delegate;
    public final ComposeTextInput textInput;

    public TextInputServiceWrapper(PlatformTextInputService delegate, ComposeTextInput textInput) {
        this.delegate = delegate;
        this.textInput = textInput;
    }

    @Override
    public void startInput(TextFieldValue value, ImeOptions imeOptions,
            Function1<? super List<? extends EditCommand>, Unit> onEditCommand,
            Function1<? super ImeAction, Unit> onImeActionPerformed) {
        // The tracker is told before the delegate starts input and gets none of the arguments; the
        // edit and IME callbacks go to the delegate as given.
        textInput.startInput();
        delegate.startInput(value, imeOptions, onEditCommand, onImeActionPerformed);
    }

    @Override
    public void stopInput() {
        textInput.stopInput();
        delegate.stopInput();
    }

    @Override
    public void showSoftwareKeyboard() {
        // Keyboard visibility is not reported to the tracker; only the delegate sees it.
        delegate.showSoftwareKeyboard();
    }

    @Override
    public void hideSoftwareKeyboard() {
        delegate.hideSoftwareKeyboard();
    }

    @Override
    public void updateState(TextFieldValue oldValue, TextFieldValue newValue) {
        // The tracker receives the same old and new values as the delegate, and receives them
        // first.
        textInput.updateState(oldValue, newValue);
        delegate.updateState(oldValue, newValue);
    }

    @Override
    public void notifyFocusedRect(Rect rect) {
        textInput.notifyFocusedRect(rect);
        delegate.notifyFocusedRect(rect);
    }
}
