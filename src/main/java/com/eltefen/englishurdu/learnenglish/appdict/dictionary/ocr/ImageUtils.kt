package com.eltefen.englishurdu.learnenglish.appdict.dictionary.ocr

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import androidx.camera.core.ImageProxy

object ImageUtils {

    /**
     * Cuts cropRect (in the bitmap's own coordinates) out of the bitmap and turns the piece by
     * imageRotationDegrees, so that its text stands upright.
     */
    fun rotateAndCrop(bitmap: Bitmap, imageRotationDegrees: Int, cropRect: Rect): Bitmap {
        val matrix = Matrix()
        matrix.preRotate(imageRotationDegrees.toFloat())
        return Bitmap.createBitmap(
                bitmap,
                cropRect.left,
                cropRect.top,
                cropRect.width(),
                cropRect.height(),
                matrix,
                true
        )
    }

    /**
     * The pixels of a camera frame as an ARGB bitmap, from the planes of its YUV_420_888 or
     * RGBA_8888 output, read in plain code (the frame's own toBitmap needs CameraX's native
     * library).
     */
    fun toBitmap(imageProxy: ImageProxy): Bitmap {
        val width = imageProxy.width
        val height = imageProxy.height
        val argb = IntArray(width * height)
        val planes = imageProxy.planes
        if (imageProxy.format == ImageFormat.YUV_420_888) {
            val yBuffer = planes[0].buffer
            val uBuffer = planes[1].buffer
            val vBuffer = planes[2].buffer
            val yRowStride = planes[0].rowStride
            val yPixelStride = planes[0].pixelStride
            val uvRowStride = planes[1].rowStride
            val uvPixelStride = planes[1].pixelStride
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val uvIndex = (y shr 1) * uvRowStride + (x shr 1) * uvPixelStride
                    val luma = yBuffer.get(y * yRowStride + x * yPixelStride).toInt() and 0xff
                    val u = (uBuffer.get(uvIndex).toInt() and 0xff) - 128
                    val v = (vBuffer.get(uvIndex).toInt() and 0xff) - 128
                    val r = (luma + 1.402f * v).toInt().coerceIn(0, 255)
                    val g = (luma - 0.344136f * u - 0.714136f * v).toInt().coerceIn(0, 255)
                    val b = (luma + 1.772f * u).toInt().coerceIn(0, 255)
                    argb[y * width + x] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
                }
            }
        } else {
            // RGBA_8888: four bytes a pixel, in the order red, green, blue, alpha.
            val buffer = planes[0].buffer
            val rowStride = planes[0].rowStride
            val pixelStride = planes[0].pixelStride
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val i = y * rowStride + x * pixelStride
                    val r = buffer.get(i).toInt() and 0xff
                    val g = buffer.get(i + 1).toInt() and 0xff
                    val b = buffer.get(i + 2).toInt() and 0xff
                    val a = buffer.get(i + 3).toInt() and 0xff
                    argb[y * width + x] = (a shl 24) or (r shl 16) or (g shl 8) or b
                }
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
    }
}
