package com.eltefen.englishurdu.learnenglish.appdict.dictionary.ocr

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.camera.core.AspectRatio
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.TranslateHelper
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.TranslateViewModel.Language
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * State of the live camera screen: the text read inside the scan window, the share of the frame
 * kept outside that window, and the events that start the camera or close the screen.
 */
class TranslateViewModel(context: Context) : ViewModel(), LifecycleObserver {

    private val context: Context = context.applicationContext

    // Emitted once the camera may be used; TranslateLive then binds its use cases.
    val startCamera = MutableLiveData<Unit>()

    // Emitted when the camera may not be used; TranslateLive then closes.
    val quit = MutableLiveData<Unit>()

    // The text that TextAnalyzer reads inside the scan window.
    val sourceText = MutableLiveData<String>()

    // Height and width percentages of the frame outside the scan window, the same that
    // TranslateLive draws in its overlay.
    val imageCropPercentages = MutableLiveData<Pair<Int, Int>>().apply {
        value = Pair(TranslateLive.DESIRED_HEIGHT_CROP_PERCENT, TranslateLive.DESIRED_WIDTH_CROP_PERCENT)
    }

    /**
     * Checks the camera permission on the given executor and then asks TranslateLive to start
     * the camera, or to close when the permission is not held.
     */
    fun init(executor: Executor) {
        executor.execute {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                startCamera.postValue(Unit)
            } else {
                quit.postValue(Unit)
            }
        }
    }

    /**
     * The CameraX aspect ratio (4:3 or 16:9) nearest to width:height.
     */
    fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * Translates the current source text from English to Urdu with the on-device model.
     */
    fun translate(): Task<String> {
        return TranslateHelper.translate(context, sourceText.value, Language("en"), Language("ur"))
    }

    companion object {
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
    }
}
