/*
 * Declares a masker: per-character mapping, clearing state, and whole-text masking.
 */
package io.telrovio.sdk.internal.input;

public interface TextMasker {
    char mask(char c);

    void reset();

    String maskText(CharSequence charSequence);
}
