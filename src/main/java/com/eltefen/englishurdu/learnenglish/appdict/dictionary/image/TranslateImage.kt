/*
 * Lets the user take a photo or pick an image, then opens ImagePreview on a local file. The camera
 * button hands the camera app a FileProvider uri for cache/images/camera.jpg with write
 * permission; the gallery button asks for any image. onActivityResult checks the request code: a
 * camera result is read back from that same file, while a picked content uri is first copied to
 * picked.jpg, because ImagePreview takes a file path.
 */
package com.eltefen.englishurdu.learnenglish.appdict.dictionary.image

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity

import java.io.File
import java.io.FileOutputStream

/**
 * The image mode of the camera screen: a photo from the camera, or a picture picked from the
 * device, is saved to a file in the app's cache and opened in ImagePreview with its "path".
 */
class TranslateImage : BaseActivity() {

    companion object {
        /**
         * Request codes tell the two results apart in onActivityResult.
         */
        private const val REQUEST_CAMERA = 1
        private const val REQUEST_GALLERY = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translate_image)

        val toolbar = findViewById<Toolbar>(R.id.toolbarImage)
        toolbar.setNavigationOnClickListener { finish() }

        findViewById<Button>(R.id.btnCamera).setOnClickListener {
            // The camera app writes the photo into the file behind this content uri.
            val uri = FileProvider.getUriForFile(this, "$packageName.provider", imageFile("camera.jpg"))
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // Without an app for the intent, startActivityForResult throws; a toast is shown
            // instead.
            try {
                startActivityForResult(intent, REQUEST_CAMERA)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<Button>(R.id.btnGallery).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            try {
                startActivityForResult(intent, REQUEST_GALLERY)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "No gallery app found", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On cancel nothing opens, and any earlier camera.jpg is left as it was.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_CAMERA) {
            // The camera returns no image data; the photo sits in the file named in EXTRA_OUTPUT.
            openPreview(imageFile("camera.jpg"))
        } else if (requestCode == REQUEST_GALLERY && data?.data != null) {
            // The picked uri may belong to another app, so its bytes are copied to a file this app
            // owns.
            openPreview(copyToFile(data.data!!))
        }
    }

    // Images live in cacheDir/images, the folder the app's FileProvider shares.
    private fun imageFile(name: String): File {
        val dir = File(cacheDir, "images")
        // Makes the folder on first use; when it already exists, this does nothing.
        dir.mkdirs()
        return File(dir, name)
    }

    private fun copyToFile(uri: Uri): File {
        // A fixed name, so each pick overwrites the previous one.
        val file = imageFile("picked.jpg")
        // use closes both streams even when the copy throws.
        contentResolver.openInputStream(uri)!!.use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }
        return file
    }

    private fun openPreview(file: File) {
        startActivity(Intent(this, ImagePreview::class.java).putExtra("path", file.absolutePath))
    }
}
