/*
 * Turns an Android inputType bit mask into readable names in the style of the XML inputType
 * attribute, joined with "|". The value is split into class, variation and flag bits. The class
 * picks which variation names and flags are checked. appendFlag adds each present flag in a fixed
 * order.
 */
package io.telrovio.sdk.internal.input

import android.view.inputmethod.EditorInfo

internal object InputTypeFormatter {
    internal fun describeInputType(inputType: Int): String {
        // Zero gives the literal text "null", not an empty string.
        if (inputType == 0) {
            return "null"
        }

        val typeClass = inputType and EditorInfo.TYPE_MASK_CLASS
        val variation = inputType and EditorInfo.TYPE_MASK_VARIATION
        val flags = inputType and EditorInfo.TYPE_MASK_FLAGS

        val builder = StringBuilder()

        // Classes other than these four produce an empty string.
        when (typeClass) {
            EditorInfo.TYPE_CLASS_TEXT -> {
                // An unlisted variation appends nothing, so the result may start with a flag name.
                when (variation) {
                    EditorInfo.TYPE_TEXT_VARIATION_NORMAL -> builder.append("text")
                    EditorInfo.TYPE_TEXT_VARIATION_URI -> builder.append("textUri")
                    EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS -> builder.append("textEmailAddress")
                    EditorInfo.TYPE_TEXT_VARIATION_EMAIL_SUBJECT -> builder.append("textEmailSubject")
                    EditorInfo.TYPE_TEXT_VARIATION_SHORT_MESSAGE -> builder.append("textShortMessage")
                    EditorInfo.TYPE_TEXT_VARIATION_LONG_MESSAGE -> builder.append("textLongMessage")
                    EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME -> builder.append("textPersonName")
                    EditorInfo.TYPE_TEXT_VARIATION_POSTAL_ADDRESS -> builder.append("textPostalAddress")
                    EditorInfo.TYPE_TEXT_VARIATION_PASSWORD -> builder.append("textPassword")
                    EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD -> builder.append("textVisiblePassword")
                    EditorInfo.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT -> builder.append("textWebEditText")
                    EditorInfo.TYPE_TEXT_VARIATION_FILTER -> builder.append("textFilter")
                    EditorInfo.TYPE_TEXT_VARIATION_PHONETIC -> builder.append("textPhonetic")
                    EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS -> builder.append("textWebEmailAddress")
                    EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD -> builder.append("textWebPassword")
                }

                // Example: text class, normal variation, cap-sentences and auto-correct. "text" is
                // replaced by "textCapSentences" because that name contains it, and the result is
                // "textCapSentences|textAutoCorrect".
                appendFlag(builder, flags and EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS != 0, "textCapCharacters")
                appendFlag(builder, flags and EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS != 0, "textCapWords")
                appendFlag(builder, flags and EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES != 0, "textCapSentences")
                appendFlag(builder, flags and EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT != 0, "textAutoCorrect")
                appendFlag(builder, flags and EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE != 0, "textAutoComplete")
                appendFlag(builder, flags and EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE != 0, "textMultiLine")
                appendFlag(builder, flags and EditorInfo.TYPE_TEXT_FLAG_IME_MULTI_LINE != 0, "textImeMultiLine")
                appendFlag(builder, flags and EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS != 0, "textNoSuggestions")
            }
            EditorInfo.TYPE_CLASS_NUMBER -> {
                when (variation) {
                    EditorInfo.TYPE_NUMBER_VARIATION_NORMAL -> builder.append("number")
                    EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD -> builder.append("numberPassword")
                }
                // Example: signed and decimal together turn "number" into
                // "numberSigned|numberDecimal".
                appendFlag(builder, flags and EditorInfo.TYPE_NUMBER_FLAG_SIGNED != 0, "numberSigned")
                appendFlag(builder, flags and EditorInfo.TYPE_NUMBER_FLAG_DECIMAL != 0, "numberDecimal")
            }
            EditorInfo.TYPE_CLASS_PHONE -> {
                // Variation and flag bits are not read for the phone class.
                builder.append("phone")
            }
            EditorInfo.TYPE_CLASS_DATETIME -> {
                // No flags are read for date and time inputs.
                when (variation) {
                    EditorInfo.TYPE_DATETIME_VARIATION_NORMAL -> builder.append("datetime")
                    EditorInfo.TYPE_DATETIME_VARIATION_DATE -> builder.append("date")
                    EditorInfo.TYPE_DATETIME_VARIATION_TIME -> builder.append("time")
                }
            }
        }

        return builder.toString()
    }

    // Appends the flag with a "|" separator, or replaces the current text when the flag already contains it.
    private fun appendFlag(builder: StringBuilder, present: Boolean, flag: String) {
        if (!present) return
        if (builder.isEmpty()) {
            builder.append(flag)
        } else if (!flag.contains(builder)) {
            builder.append("|$flag")
        } else {
            builder.clear()
            builder.append(flag)
        }
    }
}
