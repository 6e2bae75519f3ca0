/*
 * Converts Label to and from a JSON object with one string key, label. Unknown keys are skipped. A
 * null or absent label raises an error that names the property and the reader's path. toJson
 * writes the single key through Moshi's String adapter.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "DEPRECATION", "RedundantVisibilityModifier", "RemoveRedundantSpreadOperator", "ObjectPropertyName", "ClassName")
public class LabelJsonAdapter(moshi: Moshi) : JsonAdapter<Label>() {
  private val options: JsonReader.Options = JsonReader.Options.of("label")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "label")

  /**
   * The capacity 27 matches the built text: 21 characters of the prefix, 5 for Label and 1 for the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Label").append(')') }

  public override fun fromJson(reader: JsonReader): Label {
      var label: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> {
                  reader.skipName()
                  reader.skipValue()
              }
              0 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
                      reader)
          }
      }
      // endObject runs before the missing check, so the whole object is consumed even when label
      // never appeared.
      reader.endObject()
      return Label(
          label = label ?: throw Util.missingProperty("label", "label", reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value_: Label?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("label")
      stringAdapter.toJson(writer, value_.label)
      writer.endObject()
  }
}
