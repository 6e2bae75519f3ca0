package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.h
import com.squareup.moshi.internal.c
import com.squareup.moshi.k
import com.squareup.moshi.q
import com.squareup.moshi.t

class BackIdJsonAdapter(
    moshi: t
) : h<BackId>() {
    /**
     * Index 0 here must stay "header"; the when branch below matches on that position.
     */
    private val options: k.a_2 = k.a_2.a("header")
    private val labelAdapter: h<Label> =
        a_2.a(moshi, Label::class.java, "header", "moshi.adapter(Label::cla…ptySet(),\n      \"header\")")

    override fun fromJson(reader: k): BackId {
        reader.e()
        var header: Label? = null
        while (reader.m()) {
            when (reader.u0(options)) {
                // Unknown name: skip both the name and its value
                -1 -> {
                    reader.L0()
                    reader.Q0()
                }

                // A header present but null is rejected at once instead of being stored.
                0 -> header = labelAdapter.fromJson(reader) ?: throw c.x(
                    "header_",
                    "header",
                    reader
                )
            }
        }
        reader.h()
        // A missing header is only detected after the whole object has been read.
        return BackId(
            header = header ?: throw c.o("header_", "header", reader)
        )
    }

    override fun toJson(writer: q, value_: BackId?) {
        // Null values are refused; callers needing nulls must wrap this adapter.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.g()
        writer.O("header")
        labelAdapter.toJson(writer, value_.header)
        writer.o()
    }

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(")
        append("BackId")
        append(')')
    }
}
