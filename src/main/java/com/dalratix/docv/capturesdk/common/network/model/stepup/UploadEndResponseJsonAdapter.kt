/*
 * Converts UploadEndResponse to and from JSON with Moshi, handing the nested data object and the
 * status string to adapters fetched from the Moshi instance at construction. Reading matches each
 * object key by index against a fixed name list, and writing emits both fields in a fixed order.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UploadEndResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UploadEndResponse>() {

    /**
     * The order here, data then status, gives the indexes 0 and 1 that the when branches below
     * match on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "status")

    private val uploadEndDataAdapter: JsonAdapter<UploadEndData> =
        moshi.adapter<UploadEndData>(
            UploadEndData::class.java,
            emptySet(), "data"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "status")

    override fun fromJson(reader: JsonReader): UploadEndResponse {
        reader.beginObject()
        var data: UploadEndData? = null
        var status: String? = null
        while (reader.hasNext()) {
            // A name outside the options list returns -1, and it is skipped along with its value,
            // so extra fields are tolerated.
            when (reader.selectName(options)) {
                -1 -> { // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for either field throws at once rather than leaving its local
                // variable unset.
                0 -> {
                    data = uploadEndDataAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("data_", "data", reader)
                }
                1 -> {
                    status = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("status", "status", reader)
                }
            }
        }
        reader.endObject()
        // A key absent from the object leaves its local null, which throws a missing-property
        // error here; a repeated key keeps its last value.
        return UploadEndResponse(
            data = data ?: throw Util.missingProperty("data_", "data", reader),
            status = status ?: throw Util.missingProperty("status", "status", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UploadEndResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        uploadEndDataAdapter.toJson(writer, value.data)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UploadEndResponse)"
}
