package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.h
import com.squareup.moshi.internal.c
import com.squareup.moshi.k
import com.squareup.moshi.q
import com.squareup.moshi.t

/**
 * Maps Labels to a JSON object with one required "poweredBy" key, decoded by the Label adapter.
 */
@Suppress("unused", "DEPRECATION", "RedundantVisibilityModifier", "RemoveRedundantSpreadOperator", "ObjectPropertyName", "ClassName")
public class LabelsJsonAdapter(moshi: t) : h<Labels>() {
  private val options: k.a_2 = k.a_2.a("poweredBy")

  private val labelAdapter: h<Label> = moshi.adapter(Label::class.java, emptySet(), "poweredBy")

  /**
   * 28 is the exact length of "GeneratedJsonAdapter(Labels)": 21 + 6 + 1.
   */
  public override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Labels").append(')') }

  public override fun fromJson(reader: k): Labels {
      var poweredBy: Label? = null
      reader.e()
      while (reader.m()) {
          when (reader.u0(options)) {
              -1 -> {
                  reader.L0()
                  reader.Q0()
              }
              // A null poweredBy throws here; a null label inside it fails in the Label adapter.
              0 -> poweredBy = labelAdapter.fromJson(reader) ?: throw c.x("poweredBy",
                      "poweredBy", reader)
          }
      }
      reader.h()
      // If poweredBy is absent from the object, this throws and never defaults.
      return Labels(
          poweredBy = poweredBy ?: throw c.o("poweredBy", "poweredBy", reader)
      )
  }

  public override fun toJson(writer: q, value_: Labels?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.g()
      writer.O("poweredBy")
      labelAdapter.toJson(writer, value_.poweredBy)
      writer.o()
  }
}
