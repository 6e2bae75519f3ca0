/*
 * Masker that changes nothing: each character maps to itself, reset has no state to clear, and
 * null stays null.
 */
package io.telrovio.sdk.internal.input;

public final class IdentityTextMasker implements TextMasker {
    @Override
    public final char mask(char c) {
        return c;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final String maskText(CharSequence charSequence) {
        return charSequence != null ? charSequence.toString() : null;
    }
}
