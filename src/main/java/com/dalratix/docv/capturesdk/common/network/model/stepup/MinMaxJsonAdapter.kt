/*
 * Converts MinMax to and from a JSON object with min and max integer keys. Both keys share one
 * Moshi Int adapter. fromJson accepts the keys in any order and ignores other keys. It checks that
 * both arrived only after the object has closed. Nothing compares the two numbers, so a min above
 * max passes through.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "DEPRECATION", "RedundantVisibilityModifier", "RemoveRedundantSpreadOperator", "ObjectPropertyName", "ClassName")
public class MinMaxJsonAdapter(moshi: Moshi) : JsonAdapter<MinMax>() {
  /**
   * The option order sets the selectName result: min is 0 and max is 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("min", "max")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "min")

  public override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("MinMax").append(')') }

  public override fun fromJson(reader: JsonReader): MinMax {
      var min: Int? = null
      var max: Int? = null
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> {
                  reader.skipName()
                  reader.skipValue()
              }
              0 -> min = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("min",
                      "min", reader)
              1 -> max = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("max", "max", reader)
          }
      }
      reader.endObject()
      // The missing checks run for min first, so input with neither key reports min, while
      // {"min":1} alone reports max.
      return MinMax(
          min = min ?: throw Util.missingProperty("min", "min", reader),
          max = max ?: throw Util.missingProperty("max", "max", reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value_: MinMax?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("min")
      intAdapter.toJson(writer, value_.min)
      writer.name("max")
      intAdapter.toJson(writer, value_.max)
      writer.endObject()
  }
}
