package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.h
import com.squareup.moshi.internal.c
import com.squareup.moshi.k
import com.squareup.moshi.q
import com.squareup.moshi.t

/**
 * Both keys are required integers, and no order between them is enforced.
 */
@Suppress("unused", "DEPRECATION", "RedundantVisibilityModifier", "RemoveRedundantSpreadOperator", "ObjectPropertyName", "ClassName")
public class MinMaxJsonAdapter(moshi: t) : h<MinMax>() {
  private val options: k.a_2 = k.a_2.a("min", "max")

  /**
   * One Int adapter serves both "min" and "max".
   */
  private val intAdapter: h<Int> = moshi.adapter(Int::class.java, emptySet(), "min")

  /**
   * 28 is the exact length of "GeneratedJsonAdapter(MinMax)": 21 + 6 + 1.
   */
  public override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("MinMax").append(')') }

  public override fun fromJson(reader: k): MinMax {
      var min: Int? = null
      var max: Int? = null
      reader.e()
      while (reader.m()) {
          when (reader.u0(options)) {
              -1 -> {
                  reader.L0()
                  reader.Q0()
              }
              // A JSON null for either bound throws instead of being stored.
              0 -> min = intAdapter.fromJson(reader) ?: throw c.x("min",
                      "min", reader)
              1 -> max = intAdapter.fromJson(reader) ?: throw c.x("max", "max", reader)
          }
      }
      reader.h()
      // Each missing key throws on its own, with min checked before max.
      return MinMax(
          min = min ?: throw c.o("min", "min", reader),
          max = max ?: throw c.o("max", "max", reader)
      )
  }

  public override fun toJson(writer: q, value_: MinMax?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.g()
      writer.O("min")
      intAdapter.toJson(writer, value_.min)
      writer.O("max")
      intAdapter.toJson(writer, value_.max)
      writer.o()
  }
}
