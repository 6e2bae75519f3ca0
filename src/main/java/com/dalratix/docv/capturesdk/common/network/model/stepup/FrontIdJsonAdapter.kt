/*
 * Reads and writes a FrontId as a JSON object whose one key, header, holds a Label object.
 * fromJson walks the object's keys and passes the header value to the Label adapter obtained from
 * Moshi. It builds FrontId only after the object closes. toJson writes the same single key back
 * through that adapter.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "DEPRECATION", "RedundantVisibilityModifier", "RemoveRedundantSpreadOperator", "ObjectPropertyName", "ClassName")
public class FrontIdJsonAdapter(moshi: Moshi) : JsonAdapter<FrontId>() {
  /**
   * Key table for selectName: index 0 is header, and any other key yields -1 and is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("header")

  private val labelAdapter: JsonAdapter<Label> = moshi.adapter(Label::class.java, emptySet(), "header")

  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("FrontId").append(')') }

  public override fun fromJson(reader: JsonReader): FrontId {
      var header: Label? = null
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> {
                  reader.skipName()
                  reader.skipValue()
              }
              // A repeated header key overwrites the earlier value, so the last one wins. A JSON
              // null here throws instead of being stored.
              0 -> header = labelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("header_",
                      "header", reader)
          }
      }
      reader.endObject()
      // If header never appeared, missingProperty reports the reader's path, so an empty object {}
      // fails here rather than building a FrontId.
      return FrontId(
          header = header ?:
              throw Util.missingProperty("header_", "header",
              reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value_: FrontId?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("header")
      labelAdapter.toJson(writer, value_.header)
      writer.endObject()
  }
}
