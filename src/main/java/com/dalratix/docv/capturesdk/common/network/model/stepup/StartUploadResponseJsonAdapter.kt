/*
 * Converts StartUploadResponse to and from a JSON object holding a status string and a
 * StartUploadData object. fromJson reads the keys in any order into nullable locals and builds the
 * response once the object is closed, and it requires both keys. toJson writes status first, then
 * data. The nested data goes through the StartUploadData adapter, which is fetched from Moshi at
 * construction.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StartUploadResponseJsonAdapter(moshi: Moshi) : JsonAdapter<StartUploadResponse>() {
    /**
     * These indices follow this order, so in fromJson 0 maps to status and 1 maps to data.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "data")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "status")
    private val startUploadDataAdapter: JsonAdapter<StartUploadData> =
            moshi.adapter(StartUploadData::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): StartUploadResponse {
        var status: String? = null
        var data: StartUploadData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                // An explicit JSON null for either key fails at once, before the rest of the
                // object is read.
                1 -> data = startUploadDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are detected only here, after endObject. Duplicate keys were already
        // resolved by keeping the last value.
        return StartUploadResponse(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            data = data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: StartUploadResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("data")
        startUploadDataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    /**
     * 41 = 21 prefix characters + 19 for StartUploadResponse + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("StartUploadResponse").append(')') }
}
