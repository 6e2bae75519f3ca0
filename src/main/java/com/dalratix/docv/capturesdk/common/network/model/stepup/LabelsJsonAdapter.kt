/*
 * Maps Labels to and from a JSON object whose poweredBy key holds a nested Label object. Reading
 * passes the nested value to Moshi's Label adapter, so that adapter's rules for the inner label
 * key apply as well. Writing emits poweredBy and then that adapter's output.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "DEPRECATION", "RedundantVisibilityModifier", "RemoveRedundantSpreadOperator", "ObjectPropertyName", "ClassName")
public class LabelsJsonAdapter(moshi: Moshi) : JsonAdapter<Labels>() {
  private val options: JsonReader.Options = JsonReader.Options.of("poweredBy")

  private val labelAdapter: JsonAdapter<Label> = moshi.adapter(Label::class.java, emptySet(), "poweredBy")

  public override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Labels").append(')') }

  public override fun fromJson(reader: JsonReader): Labels {
      var poweredBy: Label? = null
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> {
                  // skipName and skipValue together drop an unrecognised key and its whole value,
                  // including nested objects or arrays.
                  reader.skipName()
                  reader.skipValue()
              }
              0 -> poweredBy = labelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("poweredBy",
                      "poweredBy", reader)
          }
      }
      reader.endObject()
      return Labels(
          poweredBy = poweredBy ?: throw Util.missingProperty("poweredBy", "poweredBy", reader)
      )
  }

  /**
   * A null Labels is rejected here. Callers that need null output must wrap this adapter with
   * nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: Labels?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("poweredBy")
      labelAdapter.toJson(writer, value_.poweredBy)
      writer.endObject()
  }
}
