/*
 * Shows a photo from the file path given in the "path" extra and lets the user mark a region of it
 * with the crop view. It runs on-device text recognition on that region and shows the text in a
 * draggable popup with its English-to-Urdu translation. setImage applies the EXIF rotation and
 * scales the bitmap to the image view's measured size, so crop rectangles line up with its pixels;
 * the translate button crops it and calls recognizeTextOnDevice, whose success calls showPopup.
 * The popup's edit icon opens the text in a bottom sheet (slideUp); closing the sheet (slideDown)
 * passes the edited text back to showPopup, which translates again only if the text changed.
 * Unless the "udRemoveAds" preference is set, a banner ad is loaded, and its container's height
 * becomes the crop view's height limit.
 */
package com.eltefen.englishurdu.learnenglish.appdict.dictionary.image

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.TranslateHelper
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.TranslateViewModel
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ocr.ImageUtils
import com.eltefen.englishurdu.learnenglish.appdict.utils.NetworkUtil
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizerOptions

class ImagePreview : AppCompatActivity() {
    /**
     * Full-resolution decode of the file with its EXIF orientation applied; assigned in setImage
     * before any click handler can run.
     */
    lateinit var rotatedBitmap: Bitmap
    /**
     * rotatedBitmap stretched to exactly imgCaptured's width and height, so the crop view's
     * rectangle in view coordinates indexes its pixels directly. It is assigned only inside
     * imgCaptured.post, so reading it before that layout pass lands in the translate handler's
     * catch.
     */
    lateinit var resized: Bitmap
    /**
     * Ad container height taken after the first ad load; 0 means not yet measured, so the crop
     * height limit is applied once.
     */
    var frameHeight = 0
    private lateinit var slideUpAnimation: Animation
    private lateinit var slideDownAnimation: Animation
    private lateinit var bottomSheet: ConstraintLayout
    private lateinit var etText: EditText
    private lateinit var imgDone: AppCompatImageView
    private lateinit var imgBackSheet: AppCompatImageView
    private lateinit var translate: TextView
    private lateinit var imgBack: AppCompatImageView
    internal lateinit var iconCropView: IconCropView
    private lateinit var imgCaptured: AppCompatImageView
    private lateinit var parent: ConstraintLayout
    /**
     * Measured size of imgCaptured rather than the display; used for scaling the bitmap and for
     * placing the popup.
     */
    private var scrWidth = 0
    private var scrHeight = 0
    private lateinit var mView: View
    private var mPopup: PopupWindow? = null
    private var tvTranslated: TextView? = null
    private lateinit var popupLayout: RelativeLayout
    /**
     * Last text sent for translation; slideDown compares the edited text with it so that unchanged
     * text is not translated again.
     */
    private var detectedTxt = ""
    private lateinit var rlProgress: RelativeLayout
    /**
     * Hides the status and navigation bars; sticky immersive mode hides them again after the user
     * swipes them in, and the layout flags keep the content under them.
     */
    private val flagsFullScreen = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN)
    private var mAdView: AdView? = null
    private lateinit var modelManager: RemoteModelManager
    internal lateinit var frameLayout: FrameLayout


    /**
     * initUI must run before loadAdmobBanner and setImage, because both use views that it looks
     * up, such as frameLayout and imgCaptured.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        transparentStatusBar()
        initUI()
        if (!PreferenceHelper.getInstance().getBoolean(this, "udRemoveAds", false))
            loadAdmobBanner()
        setImage()
    }

    /**
     * Shows the bottom sheet with the text and puts the cursor at its end. The keyboard is
     * requested only when the slide-up animation ends, so it opens for a field that is already in
     * place.
     */
    private fun slideUp(text: String) {
        bottomSheet.visibility = View.VISIBLE
        etText.setText(text)
        etText.setSelection(etText.text.length)
        slideUpAnimation.interpolator = DecelerateInterpolator()
        bottomSheet.startAnimation(slideUpAnimation)
        slideUpAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(
                    etText,
                    InputMethodManager.SHOW_IMPLICIT
                )
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * Hides the keyboard, reapplies the fullscreen flags and slides the sheet away. When the
     * animation ends, the sheet is removed from layout and the popup reopens with the edited text.
     * Translation is requested only if that text differs from detectedTxt; unchanged text keeps
     * the translation already shown in tvTranslated.
     */
    private fun slideDown() {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.showSoftInput(etText, InputMethodManager.SHOW_IMPLICIT)
        inputMethodManager?.hideSoftInputFromWindow(
            etText.windowToken,
            0
        )
        transparentStatusBar()
        slideDownAnimation.interpolator = DecelerateInterpolator()
        bottomSheet.startAnimation(slideDownAnimation)
        slideDownAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                bottomSheet.visibility = View.GONE
                showPopup(
                    etText.text.toString(),
                    detectedTxt != etText.text.toString()
                )

            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    private fun initUI() {
        modelManager = RemoteModelManager.getInstance()
        frameLayout = findViewById(R.id.adView)
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_up)
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_down)
        bottomSheet = findViewById(R.id.bottomSheet)
        etText = findViewById(R.id.etText)
        etText.movementMethod = ScrollingMovementMethod()

        imgDone = findViewById(R.id.imgDone)
        imgBackSheet = findViewById(R.id.imgBackSheet)
        translate = findViewById(R.id.translate)
        imgBack = findViewById(R.id.imgBack)
        iconCropView = findViewById(R.id.iconCropView)
        imgCaptured = findViewById(R.id.imgCaptured)
        parent = findViewById(R.id.parent)
        popupLayout = findViewById(R.id.popupLayout)
        rlProgress = findViewById(R.id.rlProgress)
        // post runs after layout, so getLocationOnScreen returns real coordinates. imgBack's top Y
        // on screen, for example 48 px, becomes the crop view's status bar offset.
        imgBack.post {
            // Get the location of imgBack on the screen
            val location = IntArray(2)
            imgBack.getLocationOnScreen(location)
            val imgBackTopY = location[1] // This is the Y coordinate of the imgBack ImageView

            // Use the resolved Y coordinate as the status bar offset for the IconCropView
            iconCropView.setStatusBarOffset(imgBackTopY)
        }
        imgBackSheet.setOnClickListener { slideDown() }
        imgDone.setOnClickListener { slideDown() }


    }

    private fun setImage() {
        val path = intent.getStringExtra("path")
        // The "path" extra is required; a missing extra throws here, during onCreate.
        rotatedBitmap = rotateImage(path!!)
        // Waits until imgCaptured has been laid out, so the width and height passed to
        // createScaledBitmap are its real size rather than 0.
        imgCaptured.post {
            scrWidth = imgCaptured.width
            scrHeight = imgCaptured.height

            resized = Bitmap.createScaledBitmap(rotatedBitmap, scrWidth, scrHeight, true)
            Glide.with(this)
                .asBitmap() // make sure to add the asBitmap() method here and not after load()
                .load(resized)
                .into(imgCaptured)
        }
        translate.setOnClickListener {
            val rotate = 0
            val actual = Rect()

            try {
                rlProgress.visibility = View.VISIBLE
                // Get the crop rectangle from IconCropView
                val cropRect = iconCropView.croppedView()

                // A rotation of 0 means only the crop is applied, because resized is already
                // upright.
                val bitmap = ImageUtils.rotateAndCrop(resized, rotate, cropRect)
                val image = InputImage.fromBitmap(bitmap, 0)
                recognizeTextOnDevice(image)
                    .addOnCompleteListener { }

            } catch (e: Exception) {
                rlProgress.visibility = View.GONE
                Toast.makeText(this, "Something went wrong, please try again", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        imgBack.setOnClickListener { finish() }
        // popupLayout acts as a backdrop while the popup is shown; tapping it closes both.
        popupLayout.setOnClickListener {
            mPopup?.dismiss()
            popupLayout.visibility = View.GONE
        }
    }

    /**
     * Empty text is ignored silently; "Copied" is shown only when the clipboard service is
     * available.
     */
    private fun copyToClipboard(txt: String) {
        if (txt.isNotEmpty()) {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("Text", txt)
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The popup and its view are inflated on the first call and reused afterwards; the click and
     * touch listeners are attached again on every call, with the current text and position.
     */
    private fun showPopup(
        text: String,
        shouldTrans: Boolean
    ) {
        if (text.isEmpty().not()) {
            popupLayout.visibility = View.VISIBLE
            if (mPopup == null) {
                mView = layoutInflater.inflate(R.layout.dialog_image_trans, null)
                tvTranslated = mView.findViewById(R.id.tvTranslated)
                tvTranslated?.movementMethod = ScrollingMovementMethod()
                // The window is not focusable, so taps outside it reach the activity's views, such
                // as popupLayout.
                mPopup = PopupWindow(mView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false)
            }
            val imgEdit: AppCompatImageView = mView.findViewById(R.id.imgEdit)
            val imgCopy: AppCompatImageView = mView.findViewById(R.id.imgCopy)
            // Copies the translated text shown in tvTranslated, trimmed, not the recognized text.
            imgCopy.setOnClickListener{copyToClipboard((tvTranslated?.text.toString()).trim())}
            // Edit reopens the untranslated text passed to this call, so the user corrects the
            // recognized text rather than the translation.
            imgEdit.setOnClickListener{
                mPopup?.dismiss()
                popupLayout.visibility = View.GONE
                slideUp(text)
            }




            // When shouldTrans is false, tvTranslated keeps the translation from the previous
            // call.
            if (shouldTrans) {
                detectedTxt = text
                // Translation runs only if the Urdu model is already on the device.
                modelManager.isModelDownloaded(TranslateRemoteModel.Builder("ur").build())
                    .addOnCompleteListener{

                        if (it.result == true)
                        {
                            try {
                                // The progress text is placed first; processTranslation overwrites
                                // it when the translation succeeds.
                                TranslateHelper.setProgressText(
                                    this,
                                    tvTranslated
                                )
                                TranslateHelper.translateForTranslator(
                                    this@ImagePreview,
                                    text,
                                    TranslateViewModel.Language("en"),
                                    TranslateViewModel.Language("ur")
                                )
                                    .addOnCompleteListener(processTranslation)
                            } catch (ignored: Exception) {
                            }

                        }
                        else
                        {
                            // Without the model, this branch only shows a toast; translation is
                            // skipped and tvTranslated keeps its previous content.
                            if (NetworkUtil.isConnected(this@ImagePreview)) {
                                Toast.makeText(this@ImagePreview, "Downloading model", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@ImagePreview, "Please connect to internet for downloading model", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
            }

            // The popup is 80% of the view's width and centred: with scrWidth 1000, width is 800
            // and x is 100.
            val width: Int = (scrWidth * 0.8f).toInt()

            // Calculate the x-coordinate to center the PopupWindow
            var x: Int = (scrWidth - width) / 2


            // Calculate the y-coordinate to position the PopupWindow based on the cropping area
            val croppingBottom = iconCropView.croppedView().bottom
            // If the crop's bottom edge is at or below 60% of the height, the popup goes near the
            // top; otherwise it goes below that line. With scrHeight 2000 the threshold is 1200: a
            // crop bottom of 1500 gives y 200, and one of 900 gives y 1200.
            var y =
                (if (croppingBottom >= (scrHeight * 0.6).toInt()) scrHeight * 0.1 else scrHeight * 0.6).toInt()

            // Set the width of the PopupWindow
            mPopup?.width = width

            // Set a touch listener for the PopupWindow
            mView.setOnTouchListener(object : View.OnTouchListener {
                // Offset from the finger to the popup's origin, so dragging keeps the point where
                // the user grabbed it.
                private var dX = 0f
                private var dY = 0f
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN ->                             // Get the initial touch position
                        {
                            // Uses the captured x and y, which ACTION_MOVE updates, so a second
                            // drag starts from where the first one left the popup.
                            dX = x - event.rawX
                            dY = y - event.rawY
                        }

                        MotionEvent.ACTION_MOVE ->                             // Calculate the new position of the PopupWindow
                        {
                            x = (event.rawX + dX).toInt()
                            y = (event.rawY + dY).toInt()
                            // Passing -1 for width and height moves the window but keeps its
                            // current size.
                            mPopup?.update(x, y, -1, -1)
                        }
                    }
                    // Every touch is consumed, including ones that are neither down nor move.
                    return true
                }
            })

            // Show the PopupWindow at the calculated position
            mPopup?.showAtLocation(parent, Gravity.NO_GRAVITY, x, y)


        } else Toast.makeText(
            this@ImagePreview,
            "Empty text",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Created with the activity and closed in onDestroy; all recognition calls share it.
     */
    private val detector = TextRecognition.getClient(
        TextRecognizerOptions.Builder().build()
    )

    /**
     * Only successful tasks update the text; after a failure, tvTranslated keeps the progress text
     * placed earlier.
     */
    private val processTranslation =
        OnCompleteListener<String> { task ->
            if (task.isSuccessful) {
                val result = TranslateViewModel.ResultOrError(task.result, null)
                tvTranslated?.apply {
                    this.text = result.result

                }
            }
        }

    /**
     * Both outcomes hide the spinner. On success, the full recognized text goes to showPopup with
     * translation on, and an empty result leads to the "Empty text" toast.
     */
    private fun recognizeTextOnDevice(image: InputImage): Task<Text> {
        return detector.process(image)
            .addOnSuccessListener { visionText ->
                rlProgress.visibility = View.GONE
                val detected = visionText.text
                showPopup(detected, true)
            }
            .addOnFailureListener { e ->
                rlProgress.visibility = View.GONE
                try {
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show()
                } catch (ignored: Exception) {
                }
            }
    }

    private fun rotateImage(path: String): Bitmap {
        val bm = BitmapFactory.decodeFile(path)
        return rotateImage(bm, path)
    }

    /**
     * Converts the EXIF orientation to degrees. Any other value, including normal and the mirrored
     * ones, gives 0. With 90, a 4000x3000 image comes back as 3000x4000.
     */
    private fun rotateImage(bitmap: Bitmap, path: String): Bitmap {
        var rotate = 0
        val ei = ExifInterface(path)
        when (ei.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
        }
        val matrix = Matrix()
        matrix.postRotate(rotate.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * The ad view is added to frameLayout before its size is set and it is loaded. The first
     * successful load measures the container after layout and passes its height to the crop view
     * as its limit.
     */
    private fun loadAdmobBanner() {
        mAdView = AdView(this)
        mAdView?.setAdUnitId(getString(R.string.banner_admob_image))
        frameLayout.addView(mAdView)
        val adRequest = AdRequest.Builder().build()
        val mAdSize = adSize
        mAdView?.setAdSize(mAdSize)
        mAdView?.loadAd(adRequest)
        mAdView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (frameHeight == 0) {
                    frameLayout.post {
                        frameHeight = frameLayout.height
                        iconCropView.setMaxHeight(
                            frameHeight
                        )
                    }
                }
            }
        }
    }

    override fun onPause() {
        mAdView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdView?.resume()
    }

    /**
     * Besides destroying the ad view, this closes the shared text recognizer.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAdView?.destroy()
        detector.close()
    }

    /**
     * Converts the display width from pixels to dp for the adaptive banner: 1080 px at density
     * 2.75 gives 392 dp.
     */
    private val adSize: AdSize
        get() {

            // Determine the screen width (less decorations) to use for the ad width.

            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density
            val adWidth = (widthPixels / density).toInt()

            // Get adaptive ad size and return for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,
                adWidth
            )
        }

    /**
     * ORs the fullscreen flags into the current ones, so flags already set stay set.
     */
    private fun transparentStatusBar() {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or flagsFullScreen
    }

    /**
     * Replaces all system UI flags with the fullscreen set each time focus changes, which puts the
     * activity back into fullscreen when focus returns to it, for example after a keyboard or
     * popup.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        window.decorView.systemUiVisibility = flagsFullScreen
    }
}
