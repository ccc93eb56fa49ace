package com.eltefen.englishurdu.learnenglish.appdict.dictionary.ocr

import android.content.Context
import android.util.Log
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

/**
 * Gets the process camera provider and hands it to onReady on the main thread. When CameraX
 * cannot start (no camera implementation in the build, or no camera), the failure is logged and
 * onReady is not called.
 */
fun initCamera(context: Context, onReady: (ProcessCameraProvider) -> Unit) {
    val cameraProviderFuture = try {
        ProcessCameraProvider.getInstance(context)
    } catch (e: IllegalStateException) {
        Log.e("initCamera", "CameraX is not available", e)
        return
    }
    cameraProviderFuture.addListener({
        val cameraProvider = try {
            cameraProviderFuture.get()
        } catch (e: Exception) {
            Log.e("initCamera", "Camera provider not available", e)
            null
        }
        if (cameraProvider != null) {
            onReady(cameraProvider)
        }
    }, ContextCompat.getMainExecutor(context))
}
