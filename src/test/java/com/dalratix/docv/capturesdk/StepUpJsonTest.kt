/*
 * Checks that the step-up response and UI-config models read from JSON and write back to it
 * through Moshi with the Kotlin reflection factory. The read helper gives every case the same
 * adapter lookup. Three groups are covered: whole responses, small UI-config pieces including a
 * round trip, and the errors raised when required fields are absent or null.
 */
package com.dalratix.docv.capturesdk

import com.dalratix.docv.capturesdk.common.network.model.stepup.BackId
import com.dalratix.docv.capturesdk.common.network.model.stepup.Button
import com.dalratix.docv.capturesdk.common.network.model.stepup.Common
import com.dalratix.docv.capturesdk.common.network.model.stepup.FrontId
import com.dalratix.docv.capturesdk.common.network.model.stepup.Label
import com.dalratix.docv.capturesdk.common.network.model.stepup.ManualCaptureTimeout
import com.dalratix.docv.capturesdk.common.network.model.stepup.MaxSubmitCount
import com.dalratix.docv.capturesdk.common.network.model.stepup.MinMax
import com.dalratix.docv.capturesdk.common.network.model.stepup.StartSessionResponse
import com.dalratix.docv.capturesdk.common.network.model.stepup.StartUploadResponse
import com.dalratix.docv.capturesdk.common.network.model.stepup.Theme
import com.dalratix.docv.capturesdk.common.network.model.stepup.TrackingProperty
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadEndResponse
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadResult
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** Each model family read as the SDK's Retrofit reads it: generated adapters where they exist, else reflection. */
class StepUpJsonTest {
    /**
     * A generated adapter is used for a model where one exists, and KotlinJsonAdapterFactory
     * covers the rest. The check on the StartSessionResponse adapter depends on this order.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * fromJson returns null for the literal JSON null, so the !! makes such input fail the test
     * rather than hand back a null model.
     */
    private inline fun <reified T> read(json: String): T = moshi.adapter(T::class.java).fromJson(json)!!

    @Test
    fun sessionUploadAndUploadEndResponses() {
        // The unknown "new" key must be skipped quietly, because the assertions only look at the
        // known fields.
        val session = read<StartSessionResponse>("""{"status":"Success","new":[1],"data":{"sessionId":"s1","consentId":"c1"}}""")
        assertEquals(listOf("Success", "s1", "c1"), listOf(session.status, session.data.sessionId, session.data.consentId))
        // The adapter's toString shows which kind was picked, so this proves that
        // StartSessionResponse is read by its generated adapter and not by reflection.
        assertTrue(moshi.adapter(StartSessionResponse::class.java).toString().startsWith("GeneratedJsonAdapter(StartSessionResponse)"))
        val start = read<StartUploadResponse>("""{"status":"ok","data":{"trackingProperties":[{"key":"k","value":"v"}]}}""")
        assertEquals(listOf(TrackingProperty("k", "v")), start.data.trackingProperties)
        // With trackingProperties absent, the model must fall back to an empty list, not null.
        assertTrue(read<StartUploadResponse>("""{"status":"ok","data":{}}""").data.trackingProperties.isEmpty())
        // Compared with equals: the missing third field is expected as null and errorCode as 7.
        assertEquals(UploadResult("r", "u", null, 7), read<UploadResult>("""{"referenceId":"r","uuid":"u","errorCode":7}"""))
        assertEquals("d1", read<UploadEndResponse>("""{"data":{"docUUID":"d1"},"status":"Success"}""").data.docUUID)
    }

    @Test
    fun stepUpUiConfig() {
        assertEquals("#123456", read<Theme>("""{"primary":{"color":"#123456"}}""").primary.color)
        assertEquals(Label("by us"), read<Common>("""{"labels":{"poweredBy":{"label":"by us"}}}""").labels.poweredBy)
        val button = read<Button>("""{"primary":{"label":"Go"},"secondary":{"label":"Back"}}""")
        assertEquals(listOf("Go", "Back"), listOf(button.primary.label, button.secondary.label))
        // The unknown nested "x" object is skipped whole, and only header decides the result.
        assertEquals(BackId(Label("Back of card")), read<BackId>("""{"x":{"y":[]},"header":{"label":"Back of card"}}"""))
        assertEquals(FrontId(Label("Front")), read<FrontId>("""{"header":{"label":"Front"}}"""))
        assertEquals(MaxSubmitCount(3), read<MaxSubmitCount>("""{"value":3}"""))
        assertEquals(ManualCaptureTimeout(20), read<ManualCaptureTimeout>("""{"value":20}"""))
        assertEquals(MinMax(2, 9), read<MinMax>("""{"max":9,"min":2}"""))
        assertEquals("""{"header":{"label":"Front"}}""", moshi.adapter(FrontId::class.java).toJson(FrontId(Label("Front"))))
        assertEquals("""{"min":2,"max":9}""", moshi.adapter(MinMax::class.java).toJson(MinMax(2, 9)))
    }

    @Test
    fun requiredValuesMissingOrNullAreRefused() {
        val missing = assertThrows(JsonDataException::class.java) { read<BackId>("{}") }
        // The message names the Kotlin property header_ and the JSON name header, so the model
        // maps a property name that differs from its JSON key.
        assertTrue(missing.message!!, missing.message!!.startsWith("Required value 'header_' (JSON name 'header') missing"))
        val nullLabel = assertThrows(JsonDataException::class.java) { read<Label>("""{"label":null}""") }
        assertTrue(nullLabel.message!!, nullLabel.message!!.startsWith("Non-null value 'label' was null"))
        // A missing max and, on the next line, a missing data object are refused just like a
        // missing header.
        assertThrows(JsonDataException::class.java) { read<MinMax>("""{"min":1}""") }
        assertThrows(JsonDataException::class.java) { read<StartSessionResponse>("""{"status":"ok"}""") }
    }
}
