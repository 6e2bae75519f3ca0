/*
 * Reads and writes BackId as a JSON object with one required "header" field, delegating the Label
 * value to an adapter obtained from the Moshi instance. fromJson skips unknown keys but fails if
 * header is missing or null.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BackIdJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BackId>() {
    /**
     * Index 0 of these options is "header", which selectName reports below; any other name yields
     * -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("header")
    private val labelAdapter: JsonAdapter<Label> =
        moshi.adapter(Label::class.java, emptySet(), "header")

    override fun fromJson(reader: JsonReader): BackId {
        reader.beginObject()
        var header: Label? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown name: skip both the name and its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null for header throws at once rather than being treated as
                // absent.
                0 -> header = labelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "header_",
                    "header",
                    reader
                )
            }
        }
        reader.endObject()
        // If the object never contained header, construction fails with a missing-property error
        // after endObject.
        return BackId(
            header = header ?: throw Util.missingProperty("header_", "header", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: BackId?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("header")
        labelAdapter.toJson(writer, value_.header)
        writer.endObject()
    }

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(")
        append("BackId")
        append(')')
    }
}
