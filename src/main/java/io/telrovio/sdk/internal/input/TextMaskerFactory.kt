/*
 * Single-method factory that callers use to obtain a TextMasker for each text field.
 */
package io.telrovio.sdk.internal.input

/**
 * Gives each text field (and each tracker) its own masker.
 */
interface TextMaskerFactory {
    fun createTextMasker(): TextMasker
}
