/*
 * Reads and writes MaxSubmitCount as a JSON object with one integer key, value. Moshi's int
 * adapter parses the count. The result stays in a nullable local until the object ends, so a
 * missing key can be told apart from a present one and reported.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "DEPRECATION", "RedundantVisibilityModifier", "RemoveRedundantSpreadOperator", "ObjectPropertyName", "ClassName")
public class MaxSubmitCountJsonAdapter(moshi: Moshi) : JsonAdapter<MaxSubmitCount>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  /**
   * Requests the primitive int adapter, so a JSON null or a non-integer such as 1.5 fails instead
   * of producing a number.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "value")

  /**
   * Capacity 36 is 21 prefix characters plus 14 for MaxSubmitCount plus 1 for the closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("MaxSubmitCount").append(')') }

  public override fun fromJson(reader: JsonReader): MaxSubmitCount {
      var value_: Int? = null
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> {
                  reader.skipName()
                  reader.skipValue()
              }
              0 -> value_ = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
                      reader)
          }
      }
      reader.endObject()
      return MaxSubmitCount(
          value = value_ ?: throw Util.missingProperty("value__", "value", reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value_: MaxSubmitCount?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("value")
      intAdapter.toJson(writer, value_.value)
      writer.endObject()
  }
}
