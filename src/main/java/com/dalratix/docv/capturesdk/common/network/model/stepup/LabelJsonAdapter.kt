package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.h
import com.squareup.moshi.internal.c
import com.squareup.moshi.k
import com.squareup.moshi.q
import com.squareup.moshi.t

/**
 * Maps Label to a JSON object whose only required key is "label", a non-null string.
 */
@Suppress("unused", "DEPRECATION", "RedundantVisibilityModifier", "RemoveRedundantSpreadOperator", "ObjectPropertyName", "ClassName")
public class LabelJsonAdapter(moshi: t) : h<Label>() {
  private val options: k.a_2 = k.a_2.a("label")

  private val stringAdapter: h<String> = moshi.adapter(String::class.java, emptySet(), "label")

  /**
   * 27 is the exact length of "GeneratedJsonAdapter(Label)": 21 + 5 + 1.
   */
  public override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Label").append(')') }

  public override fun fromJson(reader: k): Label {
      var label: String? = null
      reader.e()
      while (reader.m()) {
          when (reader.u0(options)) {
              -1 -> {
                  reader.L0()
                  reader.Q0()
              }
              // A JSON null for label throws instead of being stored.
              0 -> label = stringAdapter.fromJson(reader) ?: throw c.x("label", "label",
                      reader)
          }
      }
      reader.h()
      // A missing label throws once the object is read, so a Label always holds a string.
      return Label(
          label = label ?: throw c.o("label", "label", reader)
      )
  }

  public override fun toJson(writer: q, value_: Label?) {
      // A null Label is rejected; wrap with nullSafe() to write null.
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.g()
      writer.O("label")
      stringAdapter.toJson(writer, value_.label)
      writer.o()
  }
}
