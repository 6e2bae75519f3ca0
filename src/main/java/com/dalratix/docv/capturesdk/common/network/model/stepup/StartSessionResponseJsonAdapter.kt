/*
 * Converts StartSessionResponse to and from a JSON object with the keys data and status. Reading
 * stores each key in a nullable local variable and builds the response only after endObject, so
 * both keys must be present with non-null values. Writing emits data first, then status. Nested
 * values go through adapters that are fetched once from the Moshi instance passed to the
 * constructor.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StartSessionResponseJsonAdapter(moshi: Moshi) : JsonAdapter<StartSessionResponse>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is data and 1 is status.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "status")
    private val dataAdapter: JsonAdapter<Data> = moshi.adapter(Data::class.java, emptySet(), "data")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "status")

    override fun fromJson(reader: JsonReader): StartSessionResponse {
        var data: Data? = null
        var status: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped. If a key repeats, the later value overwrites the earlier
            // one, so the last one wins.
            when (reader.selectName(options)) {
                0 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
                        reader)
                1 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and throws here, after the whole object
        // has been consumed.
        return StartSessionResponse(
            data = data ?: throw Util.missingProperty("data_", "data", reader),
            status = status ?: throw Util.missingProperty("status", "status", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: StartSessionResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    /**
     * Capacity 42 is the exact length: 21 characters for the prefix, 20 for the name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("StartSessionResponse").append(')') }
}
