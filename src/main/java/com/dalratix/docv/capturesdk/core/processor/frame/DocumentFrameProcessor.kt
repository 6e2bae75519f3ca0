/*
 * Finds the four corners of an identity document in a camera frame and returns them in the frame's
 * own pixel coordinates. process() squares the frame (passport frames are first cropped to a
 * shrunken guiding box), scales it to a 256x256 model input and runs the detector. It then maps
 * the model's coordinates back through each transform in reverse order. For licenses it may also
 * rerun the model on a 90 degree rotation and on a square crop around the first corners. A
 * corner-balance check decides between a failed DetectionMetric marked DOCUMENT_TOO_CLOSE and an
 * expanded output bitmap. Corners travel as a flat list of four triples: x at indices 0, 3, 6 and
 * 9, y at 1, 4, 7 and 10.
 */
package com.dalratix.docv.capturesdk.core.processor.frame

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import com.dalratix.docv.capturesdk.common.logger.Logger
import com.dalratix.docv.capturesdk.common.utils.ImageUtils
import com.dalratix.docv.capturesdk.common.utils.Utils
import com.dalratix.docv.capturesdk.common.utils.calcMeasure
import com.dalratix.docv.capturesdk.common.utils.getScaledGuidingBoxArea
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.DetectionMetric
import com.dalratix.docv.capturesdk.core.processor.model.DetectionType
import com.dalratix.docv.capturesdk.core.processor.model.LicenseProcessingData
import com.dalratix.docv.capturesdk.core.processor.model.PassportExpansionData
import com.dalratix.docv.capturesdk.core.processor.model.ProcessOutput
import com.dalratix.docv.capturesdk.core.processor.model.ProcessResult
import com.dalratix.docv.capturesdk.core.processor.model.SquareCroppedProcessResult
import com.dalratix.docv.capturesdk.core.external.ml.impl.MlFrameDetector
import com.dalratix.docv.capturesdk.core.processor.interfaces.FrameDetector
import com.dalratix.docv.capturesdk.core.processor.interfaces.FrameProcessor
import com.dalratix.docv.capturesdk.di.CaptureComponent
import com.dalratix.docv.capturesdk.feature.scanner.data.Container
import com.dalratix.docv.capturesdk.feature.scanner.data.DetectionCallback
import com.dalratix.docv.capturesdk.feature.scanner.data.Dimension
import com.dalratix.docv.capturesdk.feature.scanner.data.GuidingBox
import com.dalratix.docv.capturesdk.feature.scanner.data.ViewDimensions
import com.dalratix.docv.capturesdk.feature.scanner.presentation.viewmodel.ScanFrameCallback
import java.io.IOException

/**
 * A frame processor responsible for analyzing and processing camera frames
 * to detect identity documents such as driver's licenses and passports.
 *
 * This processor applies various image transformations, model-based detection,
 * and coordinate normalization to locate the document corners.
 *
 * @property dependencyGraph External dependency provider for view dimensions,
 * guiding box and ML model access.
 * @property scanType Specifies the expected document type for scanning.
 */
class DocumentFrameProcessor(private val dependencyGraph: CaptureComponent, private val scanType: ScanType) :
    FrameProcessor {

    /**
     * Built once with the processor and shared by every model pass in this class. release() frees
     * it, so no process call may follow release().
     */
    private val detector: FrameDetector = MlFrameDetector(dependencyGraph)
    /**
     * Set from outside; while it is null, sendAutoAnalysisFrame drops the frames it would
     * otherwise forward.
     */
    var viewModel: ScanFrameCallback? = null
    /**
     * This is read once at construction.
     */
    private val confidence: Float = dependencyGraph.frameModelProvider.loadModel().confidence

    /**
     * Runs one detector pass and logs how long it took. Returns null when the detector returns
     * null. Callers treat the pair's first array as class confidences and its second as the flat
     * corner list.
     */
    @Throws(IOException::class)
    private fun processBitmap(bitmap: Bitmap): Pair<FloatArray, FloatArray>? {
        Logger.d(TAG, "processBitmap called")
        val currentTimestamp = System.currentTimeMillis()
        val result = detector.detect(bitmap)
            ?.let { Utils.separateHorizontalConfArray(it) }
        Logger.d(TAG, "timeTaken: ${System.currentTimeMillis() - currentTimestamp}")
        return result
    }

    /**
     * An empty list returns false without calling Utils.cornersFound, so callers can pass the
     * empty fallback list built when detection returned null.
     */
    fun isValidCoordinates(modelOutputList:List<Float>):Boolean {
        Logger.d(TAG,"isValidCoordinates called")
        return modelOutputList.isNotEmpty() && Utils.cornersFound(modelOutputList.toFloatArray())
    }

    /**
     * Reads only element 0 of the confidence array, so a non-null result must carry at least one
     * confidence. A value below the model's loaded confidence means the upright pass was not
     * trusted, and the license is retried rotated.
     */
    private fun isRotationRequired(rawData:Pair<FloatArray, FloatArray>?):Boolean{
        Logger.d(TAG,"isRotationRequired called")
        return rawData != null && rawData.first[0] < confidence
    }

    /**
     * The container size is truncated from float to int. The guiding box is shrunk by
     * PASSPORT_GUIDING_BOX_SIZE_REDUCER. process builds this twice per passport frame, once to
     * crop and once to map back. Both calls read the same guiding box, so the crop and the reverse
     * mapping agree.
     */
    private fun createViewDimensions(guidingBox: GuidingBox): ViewDimensions {
        Logger.d(TAG,"getGuidingViewDimension called")
        return ViewDimensions(
            Container(
                guidingBox.parentDimension.w.toInt(),
                guidingBox.parentDimension.h.toInt()
            ), getScaledGuidingBoxArea(guidingBox,PASSPORT_GUIDING_BOX_SIZE_REDUCER),
            false
        )
    }

    /**
     * Processes a bitmap frame using ML model-based detection and applies coordinate transformations
     * depending on document type and orientation.
     *
     * @param bitmap Input image captured from the camera.
     * @param captureType Type of capture trigger.
     * @return A [ProcessOutput] containing the boundary coordinates, the corner expanded bitmap
     * and an optional debug bitmap.
     */
    @Throws(IOException::class)
    override fun process(bitmap: Bitmap, captureType: CaptureType): ProcessOutput {
        val timestamp = System.currentTimeMillis()
        Logger.d(TAG,"process called")
        //cropping bitmap for passport
        val processingBitmap = if (scanType == ScanType.PASSPORT) {
            ImageUtils.cropDoc(bitmap, createViewDimensions(guidingBoxPlaceholder), captureType)
        } else {
            bitmap
        }

        //convert to square bitmap
        var squaredBitmap = ImageUtils.getSquaredBitmap(processingBitmap)

        //padded scaled down bitmap used as model input
        var paddedScaledDownBitmap =
            Bitmap.createScaledBitmap(squaredBitmap, MODEL_INPUT_SIZE, MODEL_INPUT_SIZE, true)

        //raw bounding box data and class confidence
        var modelProcessedRawData: Pair<FloatArray, FloatArray>? =
            processBitmap(paddedScaledDownBitmap)

        //getting model coordinates of processed bitmap
        var modelList: List<Float> =
            modelProcessedRawData?.second?.toList() ?: ArrayList()

        // Swaps all four working values together, because every later step assumes the bitmap, its
        // scaled input, the raw output and the corner list come from the same model pass.
        // Replacing only some of them would mix coordinate spaces.
        fun updateFields(result: ProcessResult) {
            Logger.d(TAG, "updateFields called")
            squaredBitmap = result.outputBitmap
            paddedScaledDownBitmap = result.modelProcessedBitmap
            modelProcessedRawData = result.modelProcessedRawData
            modelList = result.modelList
        }

        // Three paths follow. Valid corners are refined by document type. Invalid license corners
        // are only rescaled and unpadded. Invalid passport corners are left in model-input space
        // for the check below.
        if (isValidCoordinates(modelList)) {
            if (scanType == ScanType.PASSPORT) {
                modelList = getPassportCoordinates(
                    modelList,
                    PassportExpansionData(
                        ImageUtils.getDimens(squaredBitmap),
                        ImageUtils.getDimens(paddedScaledDownBitmap),
                        ImageUtils.getDimens(processingBitmap),
                        ImageUtils.getDimens(bitmap),
                        createViewDimensions(guidingBoxPlaceholder)
                    )
                )
            } else {
                // Decided once here and passed on to getLicenseProcessedResult, which needs it to
                // undo the 90 degree turn after all other transforms.
                val isLicenseRotationRequired = isRotationRequired(modelProcessedRawData)
                //obtaining rotated bitmap, its model list and raw data
                if (isLicenseRotationRequired) {
                    updateFields(rotatedLicenseProcess(squaredBitmap))
                }

                // Checked in 256x256 model-input space with the looser NON_CORNER_FOUND_SCORE,
                // before any rescaling. A failure returns early with the same blank,
                // DOCUMENT_TOO_CLOSE output as the later check.
                if (!CornerExpander.cornersFound(modelList, ImageUtils.getDimens(paddedScaledDownBitmap), true, NON_CORNER_FOUND_SCORE)) {
                    //conditions failed for the first time, sending blank output
                    val debugBitmap =
                        ImageUtils.processForDebugImage(
                            modelProcessedRawData?.second,
                            paddedScaledDownBitmap,
                            CORNER_FOUND_SCORE
                        )
                    sendAutoAnalysisFrame(captureType, debugBitmap, paddedScaledDownBitmap)
                    // Frees the current squared bitmap's pixels. It is not read again on this
                    // return path.
                    squaredBitmap.recycle()
                    return ProcessOutput(
                        DetectionMetric(
                            detectionType = DetectionType.CORNER,
                            status = false,
                            classConfList = modelProcessedRawData?.second.calcMeasure(),
                            modelList = modelList,
                            documentClass = DetectionCallback.DOCUMENT_TOO_CLOSE,
                            dimension = ImageUtils.getDimens(bitmap)
                        ),
                        null,
                        null
                    )
                }

                // Reruns the model on a square crop around the detected corners and brings the
                // result back into original-frame pixels.
                updateFields(
                    getLicenseProcessedResult(
                        LicenseProcessingData(
                            squaredBitmap,
                            paddedScaledDownBitmap,
                            modelProcessedRawData,
                            modelList,
                            bitmap
                        ),
                        isLicenseRotationRequired
                    )
                )
            }
        } else if (scanType != ScanType.PASSPORT) {
            // Same scale-then-unpad mapping as the license path, without square crop or rotation.
            // Example: a 720 wide frame squared to 1280 gives an offset of (1280 - 720) / 2 = 280.
            ImageUtils.scaleIddModelCoordinates(
                modelList,
                ImageUtils.getDimens(squaredBitmap),
                ImageUtils.getDimens(paddedScaledDownBitmap)
            )
            modelList = CornerExpander.adjustForPadding(
                modelList,
                (squaredBitmap.width - bitmap.width).toFloat() / 2,
                true
            )
        } else {
            // Passports with invalid corners skip mapping, so the corner check below judges
            // unmapped model coordinates against the full frame's size.
            Logger.d(
                TAG,
                "not expanding since we are not using non-corner detected value for passport"
            )
        }

        // Stays at CORNER_FOUND_SCORE when the corners pass. Otherwise it is replaced by the
        // measured imbalance and passed on to the expansion and debug drawing.
        var cornerScore = CORNER_FOUND_SCORE
        if (!CornerExpander.cornersFound(
                modelList,
                ImageUtils.getDimens(bitmap),
                ImageUtils.isCornerExpansionEnabled(),
                CORNER_FOUND_SCORE
            )
        ) {
            // Only reached when the corners fail the strict check. The imbalance is measured
            // against the original frame's size.
            cornerScore = CornerExpander.calculateMaxImbalance(modelList, ImageUtils.getDimens(bitmap))
            // Accepts only imbalances in [getDocumentTooCloseScore, CORNER_FOUND_SCORE). If the
            // lower bound is 5, an imbalance of 6 goes on to expansion, while 4 or 8 returns the
            // blank output.
            if (!(cornerScore < CORNER_FOUND_SCORE && cornerScore >= CornerExpander.getDocumentTooCloseScore(guidingBoxPlaceholder))) {
                //corners not found and imbalance out of range, sending blank output
                val debugBitmap =
                    ImageUtils.processForDebugImage(
                        modelProcessedRawData?.second,
                        paddedScaledDownBitmap,
                        CORNER_FOUND_SCORE
                    )
                sendAutoAnalysisFrame(captureType, debugBitmap, paddedScaledDownBitmap)
                // Recycled only after processForDebugImage, which draws on paddedScaledDownBitmap
                // rather than squaredBitmap.
                squaredBitmap.recycle()
                return ProcessOutput(
                    DetectionMetric(
                        detectionType = DetectionType.CORNER,
                        status = false,
                        classConfList = modelProcessedRawData?.second.calcMeasure(),
                        modelList = modelList,
                        documentClass = DetectionCallback.DOCUMENT_TOO_CLOSE,
                        dimension = ImageUtils.getDimens(bitmap)
                    ),
                    null,
                    null
                )
            }
        }

        //expanding corners
        val outputBitmap = CornerExpander.getCornerExpandedBitmap(
            modelProcessedRawData?.second,
            modelList,
            ImageUtils.getDimens(bitmap),
            squaredBitmap,
            paddedScaledDownBitmap,
            cornerScore
        )

        // Drawn with the final cornerScore, so the debug view reflects whichever threshold let the
        // frame through.
        val modelDebugBitmap =
            ImageUtils.processForDebugImage(modelProcessedRawData?.second, paddedScaledDownBitmap, cornerScore)

        // squaredBitmap is still read by getCornerExpandedBitmap just above, so it may be recycled
        // only from here on.
        sendAutoAnalysisFrame(captureType, modelDebugBitmap, paddedScaledDownBitmap)
        squaredBitmap.recycle()

        var ocrFrameBitmap: Bitmap? = null
        // Only AUTO captures carry a frame for OCR. It is a separate copy of the model input. If
        // that bitmap reports no config, the copy falls back to ARGB_8888.
        if (captureType == CaptureType.AUTO) {
            ocrFrameBitmap = paddedScaledDownBitmap.copy(paddedScaledDownBitmap.config ?: Bitmap.Config.ARGB_8888, paddedScaledDownBitmap.isMutable)
        }

        // Success needs both an expanded bitmap and corners that pass Utils.cornersFound in
        // original-frame pixels. The debug bitmap is returned only when both hold.
        val status = outputBitmap != null && Utils.cornersFound(modelList.toFloatArray())

        Logger.d(TAG, "TimeTaken >> ${System.currentTimeMillis() - timestamp}")

        return ProcessOutput(
            metric = DetectionMetric(
                DetectionType.CORNER,
                status,
                modelProcessedRawData?.second.calcMeasure(),
                null,
                modelList,
                cornerScore,
                ocrFrameBitmap,
                dimension = ImageUtils.getDimens(bitmap)
            ),
            autoAnalyserBitmap = outputBitmap,
            debugBitmap = if (status) modelDebugBitmap else null
        )
    }

    /**
     * Undoes the passport transforms in reverse. It scales from the 256 input up to the squared
     * crop, then removes the vertical centring offset of the square. Finally it places the crop
     * back inside the full frame.
     */
    private fun getPassportCoordinates(modelOutputList: List<Float>, data: PassportExpansionData): List<Float> {
        Logger.d(TAG, "getPassportCoordinates called")
        val scaledList = modelOutputList.toMutableList()
        ImageUtils.scaleIddModelCoordinates(
            scaledList,
            data.paddedSquaredBitmapRes,
            data.paddedScaledDownBitmapRes
        )
        // Computed from heights here, whereas both license paths compute their offset from widths.
        val padding = (data.paddedSquaredBitmapRes.h - data.processedBitmapRes.h).toFloat() / 2
        val croppedList = CornerExpander.adjustForPadding(scaledList, padding, false)
        return expandModelOutputCoordinates(
            croppedList,
            data.processedBitmapRes,
            data.cropViewDimension,
            data.originalBitmapRes
        )
    }

    // Maps coordinates of the guiding box crop back onto the original bitmap
    private fun expandModelOutputCoordinates(
        modelOutputList: List<Float>,
        croppedGuidingBoxBitmapRes: Dimension,
        cropViewDimension: ViewDimensions,
        originalBitmapRes: Dimension
    ): List<Float> {
        // Each x becomes a fraction of the crop width, then a fraction of the container through
        // the guiding box, then pixels of the original frame. Example: container 1000 wide, box at
        // x 100 and 800 wide, crop 400 wide. An x of 200 gives 0.5, then 0.8 * 0.5 + 0.1 = 0.5,
        // then 540 on a 1080 wide frame.
        Logger.d(UTILS_TAG, "expandModelOutputCoordinates called")
        val expandedList = modelOutputList.toMutableList()
        val widthRatio = cropViewDimension.guidingBox.width.toFloat() / cropViewDimension.container.width
        val heightRatio = cropViewDimension.guidingBox.height.toFloat() / cropViewDimension.container.height
        val leftRatio = cropViewDimension.guidingBox.leftTopX.toFloat() / cropViewDimension.container.width
        val topRatio = cropViewDimension.guidingBox.leftTopY.toFloat() / cropViewDimension.container.height
        val guidingBoxRect = RectF(leftRatio, topRatio, widthRatio + leftRatio, heightRatio + topRatio)
        val normalisedList = getNormalisedModelList(expandedList, croppedGuidingBoxBitmapRes)
        // Only x and y are rewritten. The third value of each triple passes through unchanged from
        // the input list.
        for (index in arrayListOf(0, 3, 6, 9)) {
            normalisedList[index] = guidingBoxRect.width() * normalisedList[index] + guidingBoxRect.left
            expandedList[index] = normalisedList[index] * originalBitmapRes.w.toFloat()
        }
        for (index in arrayListOf(1, 4, 7, 10)) {
            normalisedList[index] = guidingBoxRect.height() * normalisedList[index] + guidingBoxRect.top
            expandedList[index] = normalisedList[index] * originalBitmapRes.h.toFloat()
        }
        return expandedList
    }

    /**
     * Needs at least 11 entries, since it writes index 10. Values are divided in double precision
     * and stored back as floats; other indices are copied unchanged.
     */
    private fun getNormalisedModelList(modelOutputList: List<Float>, bitmapRes: Dimension): ArrayList<Float> {
        Logger.d(UTILS_TAG, "getNormalisedModelList called")
        val normalisedList = ArrayList<Float>()
        normalisedList.addAll(modelOutputList)
        normalisedList[0] = (normalisedList[0].toDouble() / bitmapRes.w).toFloat()
        normalisedList[1] = (normalisedList[1].toDouble() / bitmapRes.h).toFloat()
        normalisedList[3] = (normalisedList[3].toDouble() / bitmapRes.w).toFloat()
        normalisedList[4] = (normalisedList[4].toDouble() / bitmapRes.h).toFloat()
        normalisedList[6] = (normalisedList[6].toDouble() / bitmapRes.w).toFloat()
        normalisedList[7] = (normalisedList[7].toDouble() / bitmapRes.h).toFloat()
        normalisedList[9] = (normalisedList[9].toDouble() / bitmapRes.w).toFloat()
        normalisedList[10] = (normalisedList[10].toDouble() / bitmapRes.h).toFloat()
        return normalisedList
    }

    /**
     * Turns the whole square by 90 degrees and runs a fresh model pass on it. The caller takes the
     * returned bitmap as its new squared bitmap.
     */
    @Throws(IOException::class)
    private fun rotatedLicenseProcess(squaredBitmap: Bitmap): ProcessResult {
        Logger.d(TAG, "rotatedLicenseProcess called")
        val rotatedBitmap = ImageUtils.rotateImage(squaredBitmap, 90f)
        val rotatedPaddedScaledBitmap =
            Bitmap.createScaledBitmap(rotatedBitmap, MODEL_INPUT_SIZE, MODEL_INPUT_SIZE, true)
        val rotatedRawData = processBitmap(rotatedPaddedScaledBitmap)
        val rotatedModelList: List<Float> = rotatedRawData?.second?.toList() ?: ArrayList()
        return ProcessResult(rotatedBitmap, rotatedModelList, rotatedPaddedScaledBitmap, rotatedRawData)
    }

    /**
     * Works on copies of the incoming values. When a square crop succeeds, the crop's bitmap,
     * input, raw output and corners replace them together.
     */
    @Throws(IOException::class)
    private fun getLicenseProcessedResult(data: LicenseProcessingData, isRotated: Boolean): ProcessResult {
        Logger.d(TAG, "getLicenseProcessedResult called")
        var (outputBitmap, modelProcessedBitmap, modelProcessedRawData, modelList) = data
        // Captured before the square crop replaces outputBitmap, because the rotation must be
        // undone in the dimensions of the full square and not of the crop.
        val bitmapResolution = ImageUtils.getDimens(outputBitmap)

        //Square crop validation
        val squareCropRect: Rect? = if (isValidCoordinates(modelList)) {
            val squaredResult = getSquareCroppedProcessResult(
                outputBitmap,
                modelList,
                ImageUtils.getDimens(modelProcessedBitmap)
            )
            val processResult = squaredResult.processResult
            outputBitmap = processResult.outputBitmap
            modelProcessedBitmap = processResult.modelProcessedBitmap
            modelProcessedRawData = processResult.modelProcessedRawData
            modelList = processResult.modelList
            squaredResult.squareCropRect
        } else null

        // The order matters. Scale to crop pixels, shift by the crop origin, undo the rotation in
        // full-square space, then remove the centring offset. Swapping steps mixes coordinate
        // spaces. Corners the square crop's look is unsure of are mapped too, as the caller judges
        // them in the original bitmap's pixels.
        if (modelList.isNotEmpty()) {
            //transforming square coordinates to cropped bitmap coordinates
            ImageUtils.scaleIddModelCoordinates(
                modelList,
                ImageUtils.getDimens(outputBitmap),
                ImageUtils.getDimens(modelProcessedBitmap)
            )
            // Moves coordinates from the crop's own pixels to the full square by adding the crop's
            // origin.
            if (squareCropRect != null) {
                modelList = translateModelOutput(modelList, squareCropRect)
            }
            //rotating these coordinates for rotated license
            if (isRotated) {
                // Takes the full square's width from bitmapResolution, which was read before the
                // square crop replaced the bitmap.
                modelList = rotateVerticalCoordinatesToHorizontal(modelList, bitmapResolution)
            }
            //transforming processed bitmap coordinates to original bitmap coordinates
            val padding = (data.originalBitmap.height - data.originalBitmap.width).toFloat() / 2
            // Removes the centring offset of the square. Example: a 720x1280 frame gives (1280 -
            // 720) / 2 = 280.
            modelList = CornerExpander.adjustForPadding(modelList, padding, true)
        }
        return ProcessResult(outputBitmap, modelList, modelProcessedBitmap, modelProcessedRawData)
    }

    /**
     * Scales the first-pass corners to square pixels, crops the square around them and runs a
     * second model pass on that crop. The crop's corners come back in 256x256 input space for the
     * caller to map.
     */
    @Throws(IOException::class)
    private fun getSquareCroppedProcessResult(
        squaredBitmap: Bitmap,
        modelList: List<Float>,
        scaledBitmapRes: Dimension
    ): SquareCroppedProcessResult {
        Logger.d(TAG, "getSquareCroppedProcessResult called")
        val squareCropRect = ImageUtils.calculateRectForSquareCrop(
            ImageUtils.scaleIddModelCoordinates(
                modelList,
                ImageUtils.getDimens(squaredBitmap),
                scaledBitmapRes
            )
        )
        // Android's createBitmap throws IllegalArgumentException if the rect reaches outside
        // squaredBitmap, so the computed rect must lie inside it.
        val paddedSquaredBitmap = Bitmap.createBitmap(
            squaredBitmap,
            squareCropRect.left,
            squareCropRect.top,
            squareCropRect.width(),
            squareCropRect.height()
        )
        val paddedScaledDownBitmap =
            Bitmap.createScaledBitmap(paddedSquaredBitmap, MODEL_INPUT_SIZE, MODEL_INPUT_SIZE, true)
        val modelProcessedRawData = processBitmap(paddedScaledDownBitmap)
        val croppedModelList: List<Float> = modelProcessedRawData?.second?.toList() ?: ArrayList()
        return SquareCroppedProcessResult(
            squareCropRect,
            ProcessResult(paddedSquaredBitmap, croppedModelList, paddedScaledDownBitmap, modelProcessedRawData)
        )
    }

    /**
     * Shifts each x by the crop's left and each y by its top. Example: with left 100 and top 50, a
     * corner at (30, 40) becomes (130, 90).
     */
    private fun translateModelOutput(modelOutputList: List<Float>, squareCropRect: Rect): List<Float> {
        Logger.d(UTILS_TAG, "translateModelOutput called")
        val translatedList = modelOutputList.toMutableList()
        val left = squareCropRect.left.toFloat()
        val top = squareCropRect.top.toFloat()
        for (index in arrayListOf(0, 3, 6, 9)) {
            translatedList[index] = translatedList[index] + left
        }
        for (index in arrayListOf(1, 4, 7, 10)) {
            translatedList[index] = translatedList[index] + top
        }
        return translatedList
    }

    /**
     * Needs all 12 entries. Each corner's new x is its old y, and its new y is the width minus its
     * old x. Corners also shift one place, so new corner 0 comes from old corner 1 and new corner
     * 3 from old corner 0. Example: width 100, old corner 0 at (10, 20) becomes corner 3 at (20,
     * 90).
     */
    private fun rotateVerticalCoordinatesToHorizontal(
        modelOutputList: List<Float>,
        bitmapResolution: Dimension
    ): List<Float> {
        Logger.d(UTILS_TAG, "rotateVerticalCoordinatesToHorizontal called")
        val rotatedList = ArrayList<Float>()
        rotatedList.add(modelOutputList[4])
        rotatedList.add(bitmapResolution.w.toFloat() - modelOutputList[3])
        rotatedList.add(modelOutputList[5])
        rotatedList.add(modelOutputList[7])
        rotatedList.add(bitmapResolution.w.toFloat() - modelOutputList[6])
        rotatedList.add(modelOutputList[8])
        rotatedList.add(modelOutputList[10])
        rotatedList.add(bitmapResolution.w.toFloat() - modelOutputList[9])
        rotatedList.add(modelOutputList[11])
        rotatedList.add(modelOutputList[1])
        rotatedList.add(bitmapResolution.w.toFloat() - modelOutputList[0])
        rotatedList.add(modelOutputList[2])
        return rotatedList
    }

    /**
     * Only AUTO_ANALYSIS captures forward a frame. The debug bitmap is preferred, and the plain
     * model input is sent when no debug bitmap was drawn.
     */
    private fun sendAutoAnalysisFrame(
        captureType: CaptureType,
        debugBitmap: Bitmap?,
        processingBitmap: Bitmap,
    ) {
        if (captureType == CaptureType.AUTO_ANALYSIS) {
            viewModel?.onFrameCaptured(debugBitmap ?: processingBitmap)
        }
    }

    /**
     * Returns the placeholder for guiding box
     */
    private val guidingBoxPlaceholder: GuidingBox
        get() = dependencyGraph.viewDimensions.guidingBox

    /**
     * Frees only the detector. The bitmaps returned from process are not released here.
     */
    override fun release() {
        detector.release()
    }

    companion object {
        private const val TAG = "SDLT_CD"
        private const val UTILS_TAG = "SDLT_CDU"
        /**
         * Side of every square model input this class builds, in the first pass, the rotated pass
         * and the square-crop pass alike.
         */
        private const val MODEL_INPUT_SIZE = 256
        /**
         * Internal, so code in the same module can read the same threshold.
         */
        internal const val CORNER_FOUND_SCORE = 7.5f
        private const val NON_CORNER_FOUND_SCORE = 12f
        private const val PASSPORT_GUIDING_BOX_SIZE_REDUCER = 0.04f
    }

}
