/*
 * Reads and writes Theme as a JSON object with one required key, primary, whose value is handled
 * by the Primary adapter obtained from Moshi. Other keys are skipped while reading. A null or
 * absent primary raises an error instead of producing a Theme.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ThemeJsonAdapter(moshi: Moshi) : JsonAdapter<Theme>() {
    private val options: JsonReader.Options = JsonReader.Options.of("primary")
    private val primaryAdapter: JsonAdapter<Primary> = moshi.adapter(Primary::class.java,
            emptySet(), "primary")

    override fun fromJson(reader: JsonReader): Theme {
        var primary: Primary? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for primary and -1 for any other key. If primary repeats, the
            // last value is kept.
            when (reader.selectName(options)) {
                0 -> primary = primaryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("primary",
                        "primary", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Theme(
            primary = primary ?: throw Util.missingProperty("primary", "primary", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Theme?) {
        // Null input is rejected, so callers that need nullable output must wrap this adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("primary")
        primaryAdapter.toJson(writer, value.primary)
        writer.endObject()
    }

    /**
     * 27 = 21 prefix characters + 5 for Theme + 1 parenthesis.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Theme").append(')') }
}
