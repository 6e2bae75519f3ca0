package io.telrovio.sdk.internal.input;

import androidx.compose.ui.text.input.PlatformTextInputService;

/**
 * Pairs a platform text input service with the masker; both fields are final.
 */
public final class TextInputServiceWrapper implements PlatformTextInputService {
    public final PlatformTextInputService delegate;
    public final ComposeTextInput masker;

    public TextInputServiceWrapper(PlatformTextInputService delegate, ComposeTextInput masker) {
        this.delegate = delegate;
        this.masker = masker;
    }
}
