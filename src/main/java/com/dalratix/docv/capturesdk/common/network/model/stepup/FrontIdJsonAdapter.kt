package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.h
import com.squareup.moshi.internal.c
import com.squareup.moshi.k
import com.squareup.moshi.q
import com.squareup.moshi.t

/**
 * Maps FrontId to a JSON object with one required "header" key, decoded by the Label adapter.
 */
@Suppress("unused", "DEPRECATION", "RedundantVisibilityModifier", "RemoveRedundantSpreadOperator", "ObjectPropertyName", "ClassName")
public class FrontIdJsonAdapter(moshi: t) : h<FrontId>() {
  private val options: k.a_2 = k.a_2.a("header")

  private val labelAdapter: h<Label> = moshi.adapter(Label::class.java, emptySet(), "header")

  /**
   * 29 is the exact length of "GeneratedJsonAdapter(FrontId)": 21 + 7 + 1.
   */
  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("FrontId").append(')') }

  public override fun fromJson(reader: k): FrontId {
      var header: Label? = null
      reader.e()
      while (reader.m()) {
          when (reader.u0(options)) {
              -1 -> {
                  reader.L0()
                  reader.Q0()
              }
              // An explicit null header throws here instead of leaving the field unset.
              0 -> header = labelAdapter.fromJson(reader) ?: throw c.x("header_",
                      "header", reader)
          }
      }
      reader.h()
      // If "header" never appeared, this throws after the loop, so a FrontId is never built
      // without one.
      return FrontId(
          header = header ?:
              throw c.o("header_", "header",
              reader)
      )
  }

  public override fun toJson(writer: q, value_: FrontId?) {
      // A null FrontId is rejected, so callers wanting null output must wrap with nullSafe().
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.g()
      writer.O("header")
      labelAdapter.toJson(writer, value_.header)
      writer.o()
  }
}
