/*
 * Checks DocumentFrameProcessor on pictures drawn in memory. Each test builds a bitmap with a card
 * rectangle at a known place and runs process. It then compares the reported status, corners, cut
 * bitmap and captured frames with that rectangle. The passport tests swap the graph's view
 * dimensions for the call and put them back, and one test wraps the graph to change only the frame
 * model. Corners come from modelList as four points and may miss by up to 6 pixels on each axis.
 */
package com.dalratix.docv.capturesdk

import android.graphics.Bitmap
import android.graphics.Rect
import com.dalratix.docv.capturesdk.common.config.model.Model
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.frame.DocumentFrameProcessor
import com.dalratix.docv.capturesdk.core.processor.model.ProcessOutput
import com.dalratix.docv.capturesdk.core.provider.interfaces.ModelProvider
import com.dalratix.docv.capturesdk.di.CaptureComponent
import com.dalratix.docv.capturesdk.di.DependencyGraphHolder
import com.dalratix.docv.capturesdk.feature.scanner.data.Container
import com.dalratix.docv.capturesdk.feature.scanner.data.DetectionCallback
import com.dalratix.docv.capturesdk.feature.scanner.data.Dimension
import com.dalratix.docv.capturesdk.feature.scanner.data.GuidingBox
import com.dalratix.docv.capturesdk.feature.scanner.data.ViewDimensions
import com.dalratix.docv.capturesdk.feature.scanner.presentation.viewmodel.ScanFrameCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Frame analysis on made pictures, through the model stand-in. */
@RunWith(RobolectricTestRunner::class)
class DocumentFrameProcessorTest {
    private val graph = DependencyGraphHolder.getOrCreateGraph(RuntimeEnvironment.getApplication())
    private val processor = DocumentFrameProcessor(graph, ScanType.LICENSE_FRONT)

    /**
     * Reads four points from a flat list in steps of three, keeping the first two values of each
     * step as x and y. For a list of 12 values, the points come from indices 0-1, 3-4, 6-7 and
     * 9-10.
     */
    private fun corners(modelList: List<Float>) = (0 until 4).map { Pair(modelList[it * 3], modelList[it * 3 + 1]) }

    private fun assertCorners(card: Rect, modelList: List<Float>) {
        // Corners are expected clockwise from the top left, so the list must report them in that
        // order.
        val expected = listOf(
            Pair(card.left, card.top), Pair(card.right, card.top), Pair(card.right, card.bottom), Pair(card.left, card.bottom)
        )
        corners(modelList).zip(expected).forEach { (actual, corner) ->
            assertEquals(corner.first.toFloat(), actual.first, 6f)
            assertEquals(corner.second.toFloat(), actual.second, 6f)
        }
    }

    @Test
    fun findsTheCornersOfACentredCard() {
        val card = Rect(40, 200, 440, 450)
        val output = processor.process(Pictures.bitmap(480, 640, card), CaptureType.AUTO)
        assertTrue(output.metric.status)
        assertCorners(card, output.metric.modelList)
        assertNotNull(output.autoAnalyserBitmap)
        assertNotNull(output.metric.ocrFrame)
    }

    @Test
    fun findsTheCornersOfAnUprightCardThroughTheTurnedRetry() {
        // The card is 200 wide and 400 tall, taller than wide, in a portrait picture.
        val card = Rect(140, 120, 340, 520)
        val output = processor.process(Pictures.bitmap(480, 640, card), CaptureType.AUTO)
        assertTrue(output.metric.status)
        assertCorners(card, output.metric.modelList)
    }

    @Test
    fun findsTheCornersInALandscapePicture() {
        val card = Rect(170, 90, 470, 390)
        // The picture is 640 wide and 480 tall here, with a 300 by 300 card.
        val output = processor.process(Pictures.bitmap(640, 480, card), CaptureType.AUTO)
        assertTrue(output.metric.status)
        assertCorners(card, output.metric.modelList)
    }

    @Test
    fun passportCornersAreMappedBackFromTheGuidingBox() {
        val card = Rect(60, 200, 420, 440)
        val output = processPassport(GuidingBox(440, 400, 20, 120, Dimension(480.0, 640.0)), card)
        assertTrue(output.metric.status)
        assertCorners(card, output.metric.modelList)
    }

    /** Processes a 480x640 passport picture holding [card] with [guidingBox] in place of the placeholder. */
    private fun processPassport(guidingBox: GuidingBox, card: Rect): ProcessOutput {
        val placeholder = graph.viewDimensions
        // Replaced only for this call. The finally block restores the old value even if process
        // throws, so later tests see the graph unchanged.
        graph.viewDimensions = ViewDimensions(Container(480, 640), guidingBox, false)
        try {
            return DocumentFrameProcessor(graph, ScanType.PASSPORT).process(Pictures.bitmap(480, 640, card), CaptureType.AUTO)
        } finally {
            graph.viewDimensions = placeholder
        }
    }

    /** The cut holds every pixel of the card and at most a margin of background around it. */
    private fun assertCutHolds(card: Rect, cut: Bitmap?) {
        assertNotNull(cut)
        val pixels = IntArray(cut!!.width * cut.height).also { cut.getPixels(it, 0, cut.width, 0, 0, cut.width, cut.height) }
        // Equal counts mean no card pixel was cut off. A 210 by 140 card needs 29 400
        // card-coloured pixels in the cut.
        assertEquals(card.width() * card.height(), pixels.count { it == Pictures.CARD })
        // The cut may be at most 40 pixels wider and 50 taller than the card; the message gives
        // the actual size on failure.
        assertTrue("${cut.width}x${cut.height}", cut.width <= card.width() + 40 && cut.height <= card.height() + 50)
    }

    @Test
    fun cutOfAnOffCentreLicenceHoldsTheLicence() {
        // One card sits near the bottom right and one near the top left; the "$card" message names
        // the one that failed.
        for (card in listOf(Rect(250, 420, 460, 560), Rect(40, 40, 250, 180))) {
            val output = processor.process(Pictures.bitmap(480, 640, card), CaptureType.AUTO)
            assertTrue("$card", output.metric.status)
            assertCutHolds(card, output.autoAnalyserBitmap)
        }
    }

    @Test
    fun cutOfAnOffCentrePassportHoldsThePassport() {
        val card = Rect(40, 60, 280, 340)
        assertCutHolds(card, processPassport(GuidingBox(300, 360, 10, 20, Dimension(480.0, 640.0)), card).autoAnalyserBitmap)
    }

    @Test
    fun cornersAnUnsureSecondLookFindsAreGivenInThePicturesPixels() {
        // A top band, the rest a background that the first look can't tell from it, the card, and two faint
        // marks the first look misses but the look at the square cut finds: their box is unsure (0.35), and
        // a model that reports from 0.3 hands those corners on.
        val marks = listOf(Rect(395, 180, 401, 186), Rect(79, 495, 85, 501))
        // Index i maps to x = i % 480 and y = i / 480, so i = 481 is the pixel at (1, 1).
        val pixels = IntArray(480 * 640) { i ->
            val x = i % 480
            val y = i / 480
            // The first matching branch wins, so marks could never paint over the card, though
            // here they do not overlap it.
            when {
                y < 10 -> 0xff808080.toInt()
                Rect(90, 280, 390, 400).contains(x, y) -> Pictures.CARD
                marks.any { it.contains(x, y) } -> 0xff919191.toInt()
                else -> 0xff6f6f6f.toInt()
            }
        }
        val picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, 480, 0, 0, 480, 640) }
        val model = graph.frameModelProvider.loadModel()
        // Delegates every member to graph except frameModelProvider, which gives the same model
        // and output count with the lower bar.
        val lowBar = object : CaptureComponent by graph {
            override val frameModelProvider = ModelProvider { Model(model.tfliteModel, 0.3f, model.outputCount) }
        }
        val output = DocumentFrameProcessor(lowBar, ScanType.LICENSE_FRONT).process(picture, CaptureType.AUTO)
        // status stays false while modelList is still filled. The expected box spans the two
        // marks: left 79 and bottom 501 come from the lower mark, top 180 and right 401 from the
        // upper one.
        assertFalse(output.metric.status)
        assertCorners(Rect(79, 180, 401, 501), output.metric.modelList)
    }

    @Test
    fun pictureWithoutCardHasNoCorners() {
        val output = processor.process(Pictures.bitmap(480, 640, null), CaptureType.AUTO)
        assertFalse(output.metric.status)
        assertTrue(output.metric.modelList.isEmpty())
        assertNull(output.autoAnalyserBitmap)
    }

    @Test
    fun cardRunningOverTheEdgeIsTooClose() {
        // The card spans the full 480-pixel width and touches both edges. The test expects this to
        // be reported as DOCUMENT_TOO_CLOSE with no cut.
        val output = processor.process(Pictures.bitmap(480, 640, Rect(0, 150, 480, 500)), CaptureType.AUTO)
        assertFalse(output.metric.status)
        assertEquals(DetectionCallback.DOCUMENT_TOO_CLOSE, output.metric.documentClass)
        assertNull(output.autoAnalyserBitmap)
    }

    @Test
    fun autoAnalysisPushesTheFrameAndKeepsNoOcrFrame() {
        val frames = mutableListOf<Bitmap>()
        // viewModel receives the frames pushed during AUTO_ANALYSIS. JUnit makes a new class
        // instance for each test, so this callback stays in this test.
        processor.viewModel = object : ScanFrameCallback {
            override fun onFrameCaptured(bitmap: Bitmap) { frames += bitmap }
        }
        val output = processor.process(Pictures.bitmap(480, 640, Rect(40, 200, 440, 450)), CaptureType.AUTO_ANALYSIS)
        assertTrue(output.metric.status)
        assertNull(output.metric.ocrFrame)
        assertEquals(1, frames.size)
        // The pushed frame is 256 pixels wide, while the picture is 480.
        assertEquals(256, frames.single().width)
    }
}
