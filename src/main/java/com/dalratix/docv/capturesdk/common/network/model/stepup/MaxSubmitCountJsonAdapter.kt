package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.h
import com.squareup.moshi.internal.c
import com.squareup.moshi.k
import com.squareup.moshi.q
import com.squareup.moshi.t

/**
 * Maps MaxSubmitCount to a JSON object with one required integer key, "value".
 */
@Suppress("unused", "DEPRECATION", "RedundantVisibilityModifier", "RemoveRedundantSpreadOperator", "ObjectPropertyName", "ClassName")
public class MaxSubmitCountJsonAdapter(moshi: t) : h<MaxSubmitCount>() {
  private val options: k.a_2 = k.a_2.a("value")

  private val intAdapter: h<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "value")

  /**
   * 36 is the exact length of "GeneratedJsonAdapter(MaxSubmitCount)": 21 + 14 + 1.
   */
  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("MaxSubmitCount").append(')') }

  public override fun fromJson(reader: k): MaxSubmitCount {
      // Null here means "value" has not been read yet.
      var value_: Int? = null
      reader.e()
      while (reader.m()) {
          when (reader.u0(options)) {
              -1 -> {
                  reader.L0()
                  reader.Q0()
              }
              // A JSON null for "value" throws; zero and negative numbers pass unchecked.
              0 -> value_ = intAdapter.fromJson(reader) ?: throw c.x("value__", "value",
                      reader)
          }
      }
      reader.h()
      // A missing "value" throws rather than defaulting to zero.
      return MaxSubmitCount(
          value = value_ ?: throw c.o("value__", "value", reader)
      )
  }

  public override fun toJson(writer: q, value_: MaxSubmitCount?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.g()
      writer.O("value")
      intAdapter.toJson(writer, value_.value)
      writer.o()
  }
}
