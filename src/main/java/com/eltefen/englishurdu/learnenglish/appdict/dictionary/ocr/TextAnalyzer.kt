package com.eltefen.englishurdu.learnenglish.appdict.dictionary.ocr

import android.content.Context
import android.graphics.Rect
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizerOptions
import java.util.concurrent.Executor

/**
 * Reads the text inside the scan window of each camera frame and posts it to result. The window
 * is the frame less imageCropPercentages (height, width) of it, split evenly between the sides,
 * as TranslateLive draws it on screen.
 */
class TextAnalyzer(
        context: Context,
        private val lifecycle: Lifecycle,
        private val executor: Executor,
        private val result: MutableLiveData<String>,
        private val imageCropPercentages: MutableLiveData<Pair<Int, Int>>
) : ImageAnalysis.Analyzer {

    private val detector = TextRecognition.getClient(TextRecognizerOptions.Builder().build())

    // The last text posted, so that a word held under the camera is posted once.
    private var lastText = ""

    override fun analyze(imageProxy: ImageProxy) {
        val cropPercentages = imageCropPercentages.value
        // Frames are read only while the screen is in front.
        if (cropPercentages == null || !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            imageProxy.close()
            return
        }
        val rotationDegrees = imageProxy.imageInfo.rotationDegrees
        val bitmap = ImageUtils.toBitmap(imageProxy)
        val imageWidth = bitmap.width
        val imageHeight = bitmap.height

        // The percentages are of the upright picture on screen; a frame turned by 90 or 270
        // degrees has its height along the bitmap's width.
        val (widthCrop, heightCrop) = when (rotationDegrees) {
            90, 270 -> Pair(cropPercentages.first / 100f, cropPercentages.second / 100f)
            else -> Pair(cropPercentages.second / 100f, cropPercentages.first / 100f)
        }
        val cropRect = Rect(0, 0, imageWidth, imageHeight)
        cropRect.inset((imageWidth * widthCrop / 2).toInt(), (imageHeight * heightCrop / 2).toInt())

        val croppedBitmap = ImageUtils.rotateAndCrop(bitmap, rotationDegrees, cropRect)
        detector.process(InputImage.fromBitmap(croppedBitmap, 0))
                .addOnSuccessListener(executor) { text ->
                    val detected = text.text.trim()
                    if (detected.isNotEmpty() && detected != lastText) {
                        lastText = detected
                        result.postValue(detected)
                    }
                }
                .addOnCompleteListener(executor) {
                    // The next frame comes only after this one is closed.
                    imageProxy.close()
                }
    }
}
