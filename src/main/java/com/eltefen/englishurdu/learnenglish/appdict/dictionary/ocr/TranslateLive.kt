/*
 * Shows a live back-camera preview in an activity, reads text from the frames and shows each
 * recognised word with its meaning or translation. onCreate builds the view model, draws a dimmed
 * overlay with a clear scan window, and waits for the model's startCamera event. That event leads
 * to bindCameraUseCases, which binds the preview and a TextAnalyzer, wires the buttons and
 * observes viewModel.sourceText. Each new source text is first looked up in the local dictionary,
 * and the result falls back to viewModel.translate() when no meaning is found. The Stop/Start
 * button detaches and re-attaches the analyzer to freeze or resume scanning.
 */
package com.eltefen.englishurdu.learnenglish.appdict.dictionary.ocr

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource
import com.eltefen.englishurdu.learnenglish.appdict.db.Text
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityTranslator
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.image.TranslateImage
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnCompleteListener

import java.util.concurrent.Executor

class TranslateLive : BaseActivity() {

    private var mAdView: AdView? = null
    private lateinit var frameLayout: FrameLayout
    private var analysisUseCase: ImageAnalysis? = null
    private lateinit var viewModel: TranslateViewModel
    private lateinit var cameraExecutor: Executor
    private lateinit var viewFinder: PreviewView
    private lateinit var overlay: SurfaceView
    private lateinit var radioGroup: RadioGroup
    private lateinit var imgBack: AppCompatImageView
    private lateinit var sourceText: TextView
    private lateinit var translatedText: TextView
    private lateinit var tvSeeMore: TextView
    private lateinit var btnStop: Button
    /**
     * transparentStatusBar ORs these flags into the current ones, while onWindowFocusChanged
     * replaces the visibility with exactly this set.
     */
    private val flagsFullScreen = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)


    companion object {
        // Both are percentages of the whole surface, split evenly between the two opposite edges
        // by drawOverlay. A value of 70 leaves the middle 30% of the height open, and 24 leaves
        // the middle 76% of the width open.
        const val DESIRED_HEIGHT_CROP_PERCENT = 70
        const val DESIRED_WIDTH_CROP_PERCENT = 24
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translate_live)
        transparentStatusBar()
        initUI()

        // mAdView stays null when the preference is set, so the lifecycle methods below check for
        // null before using it.
        if (!PreferenceHelper.getInstance().getBoolean(this, "udRemoveAds", false)) {
            loadAdmobBanner()
        }

        // The factory's lambda builds the model with this activity. ViewModelProvider returns an
        // existing instance for this owner if one is already stored.
        val model = SingleModelFactory(TranslateViewModel::class.java) {
            TranslateViewModel(this)
        }.let {
            ViewModelProvider(this, it)[TranslateViewModel::class.java]
        }
        viewModel = model.apply {
            // The model is registered as an observer of the activity lifecycle, and its quit event
            // closes the screen.
            lifecycle.addObserver(this)
            quit.observe(this@TranslateLive, Observer {
                finishAfterTransition()
            })
        }

        // This one executor is shared by the analyzer, by setAnalyzer and by model.init.
        cameraExecutor = AsyncTask.THREAD_POOL_EXECUTOR // Thread Pool to provide for camera task
        // Transparent box\rectangle
        overlay.setZOrderOnTop(true)
        // Together with setZOrderOnTop, the transparent format lets the surface sit above the
        // camera preview, so pixels cleared in drawOverlay show the preview through them.
        overlay.holder.setFormat(PixelFormat.TRANSPARENT)
        overlay.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {

                // The overlay is drawn only when the surface is created. surfaceChanged does
                // nothing, so a size change does not redraw it.
                drawOverlay(
                        holder,
                        DESIRED_HEIGHT_CROP_PERCENT,
                        DESIRED_WIDTH_CROP_PERCENT
                )

            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
            override fun surfaceDestroyed(holder: SurfaceHolder) = Unit
        })

        model.startCamera.observe(this, Observer {
            // post queues startCamera on the UI thread once the view is processed. Binding needs
            // the main thread, and bindCameraUseCases reads viewFinder.display.
            viewFinder.post { startCamera() }
        })
        model.init(cameraExecutor)
    }

    private fun initUI() {
        frameLayout = findViewById(R.id.adView)
        viewFinder = findViewById(R.id.viewFinder)
        overlay = findViewById(R.id.overlay)
        imgBack = findViewById(R.id.imgBack)
        sourceText = findViewById(R.id.sourceText)
        translatedText = findViewById(R.id.tvTranslated)
        tvSeeMore = findViewById(R.id.tvSeeMore)
        btnStop = findViewById(R.id.btnStop)

        radioGroup = findViewById(R.id.radioGroup)
        // Only the second child (index 1) does anything. It opens TranslateImage and finishes this
        // screen with a slide animation. Selecting index 0 leaves this screen as it is.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val radioButton: View? = findViewById(checkedId)
            val index: Int = radioGroup.indexOfChild(radioButton)
            if (index == 1) {
                startActivity(Intent(this, TranslateImage::class.java))
                finish()
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left)
            }
        }
    }

    fun startCamera() {
        // bindCameraUseCases is handed over as a callback that receives the ProcessCameraProvider.
        initCamera(this, ::bindCameraUseCases)
    }

    // for binding Camera UseCases
    private fun bindCameraUseCases(cameraProvider: ProcessCameraProvider) {
        // Real metrics include the system bar area, so the chosen aspect ratio matches the
        // full-screen preview.
        val metrics = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }
        val screenAspectRatio = viewModel.aspectRatio(metrics.widthPixels, metrics.heightPixels)

        val rotation = viewFinder.display.rotation

        // CameraSelector
        val cameraSelector =
                CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()

        // Preview
        val previewUseCase = Preview.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(rotation)
                .build()

        // ImageAnalysis
        val textAnalyzer = TextAnalyzer(
                this,
                lifecycle,
                cameraExecutor,
                viewModel.sourceText,
                viewModel.imageCropPercentages
        )

        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still busy, so text
        // always comes from the newest frame.
        analysisUseCase = ImageAnalysis.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(rotation)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()

        // This is captured by the Stop button's listener. True means the analyzer is attached and
        // scanning.
        var flag = true
        analysisUseCase?.setAnalyzer(cameraExecutor, textAnalyzer)
        imgBack.setOnClickListener { finish() }
        tvSeeMore.setOnClickListener {

            val shownText = sourceText.text.toString()
            // Trimming here only decides the route, and the untrimmed text is what gets sent. For
            // example, " hello " trims to "hello", which has no space and opens ActivityMeaning.
            // "good morning" opens ActivityTranslator.
            val trimmed = shownText.trim { it <= ' ' }
            if (trimmed.contains(" ")) {
                startActivity(Intent(this, ActivityTranslator::class.java).putExtra("WORD", sourceText.text.toString()))
            } else {
                val text = Text()
                text.searchedText = sourceText.text.toString()
                // A null meaning is passed along so ActivityMeaning receives only the searched
                // word.
                text.meaning = null
                val intent = Intent(this, ActivityMeaning::class.java)
                intent.putExtra("word", text)
                startActivity(intent)
            }
        }
        btnStop.setOnClickListener {
            if (flag) {
                val txtStopStart = findViewById<TextView>(R.id.tvStopStart)
                txtStopStart.text = "Press start to scan word"
                btnStop.text = "Start"
                flag = false
                // clearAnalyzer stops frames from reaching TextAnalyzer, so sourceText stops
                // changing while the preview keeps running.
                analysisUseCase?.clearAnalyzer()
                btnStop.background = ContextCompat.getDrawable(this, R.drawable.bg_rect_primary)
            } else {
                btnStop.background = ContextCompat.getDrawable(this, R.drawable.bg_rect_red_150)
                val txtStopStart = findViewById<TextView>(R.id.tvStopStart)
                txtStopStart.text = "Press stop to freeze word"
                btnStop.text = "Stop"
                flag = true
                // The same textAnalyzer instance is re-attached, so scanning resumes with the crop
                // settings it already had.
                analysisUseCase?.setAnalyzer(cameraExecutor, textAnalyzer)
            }
        }

        viewModel.sourceText.observe(this, Observer {
            // update the UI to show source text
            sourceText.text = it
            // tvSeeMore is made usable once there is text to pass on.
            tvSeeMore.isEnabled = true
            tvSeeMore.alpha = 1.0f
            val dictionary = DictionaryLocalDataSource.getInstance(this)
            // The local dictionary is tried first. Only when it returns null is the remote
            // translate() task started, and its outcome is shown by processTranslation.
            val meaning = dictionary.getMeaning(this, it)
            if (meaning != null) {
                translatedText.text = "$meaning"
            } else {
                viewModel.translate().addOnCompleteListener(processTranslation)
            }
        })

        try {
            // Unbinding first clears any use cases from an earlier bind, so the preview and
            // analysis pair can be bound again to this lifecycle.
            cameraProvider.unbindAll() // Unbind previous use cases
            cameraProvider.bindToLifecycle(
                    this, // Current lifecycle owner
                    cameraSelector, // Camera selector
                    previewUseCase, // Preview use case
                    analysisUseCase as UseCase // ImageAnalysis use case
            ).let {
                // The surface provider is attached after binding, so the preview draws into
                // viewFinder.
                previewUseCase.setSurfaceProvider(viewFinder.surfaceProvider)
            }
        } catch (illegalStateException: IllegalStateException) {
            // On failure the camera stays unbound, and only the log entry records it.
            Log.e("sds", "Use case binding failed. This must be running on main thread.", illegalStateException)
        }
    }

    /**
     * The steps run in a fixed order: dim the whole surface, punch a clear rounded window with
     * CLEAR, outline it, draw a red crosshair at the centre, put help text under the window, then
     * post. For example, a 1080x1920 surface with 70 and 24 gives top = 1920*70/2/100 = 672,
     * bottom = 1920*(1-0.35) = 1248, left = 129.6 and right = 950.4.
     */
    private fun drawOverlay(holder: SurfaceHolder, heightCropPercent: Int, widthCropPercent: Int) {
        val canvas = holder.lockCanvas()
        val backgroundPaint = Paint().apply {
            // A default Paint is black, so alpha 140 of 255 darkens everything outside the window
            // by a little over half.
            alpha = 140
        }
        canvas.drawPaint(backgroundPaint)
        val rectPaint = Paint().apply {
            // CLEAR erases pixels to transparent instead of painting white, which is what opens
            // the window onto the preview.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            style = Paint.Style.FILL
            color = Color.WHITE
        }
        val rectPaintStroke = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = 4F
        }
        val targetPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.RED
            strokeWidth = 4F
        }
        val surfaceWidth = holder.surfaceFrame.width()
        val surfaceHeight = holder.surfaceFrame.height()

        val cornerRadius = 25F
        // Set rect centered on frame
        val rectTop = surfaceHeight * heightCropPercent / 2 / 100f
        val rectLeft = surfaceWidth * widthCropPercent / 2 / 100f
        val rectRight = surfaceWidth * (1 - widthCropPercent / 2 / 100f)
        val rectBottom = surfaceHeight * (1 - heightCropPercent / 2 / 100f)
        val rect = RectF(rectLeft, rectTop, rectRight, rectBottom)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, rectPaint)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, rectPaintStroke)

        //  Focus Bar in center (devider in overlay view)
        val centerX = surfaceWidth / 2
        val centerY = surfaceHeight / 2f
        val cPad = 12F
        // Each crosshair arm runs cPad pixels to either side of the centre, giving a 24-pixel
        // cross.
        canvas.drawLine(centerX - cPad, centerY, centerX + cPad, centerY, targetPaint)
        canvas.drawLine(surfaceWidth / 2f, (surfaceHeight / 2) - cPad, surfaceWidth / 2f, (surfaceHeight / 2) + cPad, targetPaint)

        // Draw Text below the Rect
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.apply {
            color = Color.WHITE
            textSize = 50f
        }
        val helpText = getString(R.string.overlay_help)
        val bounds = Rect()
        paint.getTextBounds(helpText, 0, helpText.length, bounds)
        val heightTextRect = bounds.height()
        val widthTextRect = bounds.width()
        // x centres the text horizontally, and y places its baseline one text height plus 15 px
        // below the window.
        val x = (surfaceWidth - widthTextRect) / 2f
        val y = rect.bottom + heightTextRect + 15F
        canvas.drawText(getString(R.string.overlay_help), x, y, paint)

        // The canvas must be posted back to release the lock taken by lockCanvas.
        holder.unlockCanvasAndPost(canvas)
    }

    // AdMob Banner
    private fun loadAdmobBanner() {
        mAdView = AdView(this)
        mAdView!!.adUnitId = getString(R.string.banner_admob_ocr)
        // The AdView is built in code and added to the frame before its size and request are set.
        frameLayout.addView(mAdView)
        val adRequest = AdRequest.Builder().build()
        val adSize = getAdSize()
        // Set the adSize (width and height) and the unit ID on the AdView.
        mAdView!!.adSize = adSize // adSize is of type [com.google.android.gms.ads.AdSize]
        mAdView!!.loadAd(adRequest)
    }

    override fun onPause() {
        if (mAdView != null) {
            mAdView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (mAdView != null) {
            mAdView!!.resume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the analyzer stops frames from reaching TextAnalyzer after the activity is
        // gone.
        analysisUseCase?.clearAnalyzer()
        if (mAdView != null) {
            mAdView!!.destroy()
        }
    }

    private fun getAdSize(): AdSize {
        // determine the screen width (less decorations) to use for the ad width
        val display = windowManager.defaultDisplay
        val outMetrics : DisplayMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val widthPixels : Float  = outMetrics.widthPixels.toFloat()
        val density : Float  = outMetrics.density
        // Dividing pixels by density gives the width in dp, for example 1080 / 2.75 = 392.7, which
        // becomes 392.
        val adWidth = (widthPixels / density).toInt()
        // return adaptive ad size object
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun transparentStatusBar() {
        val decor = window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or flagsFullScreen
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val decor = window.decorView
        // This runs on every focus change and resets the flags, which hides the bars again after
        // they were revealed.
        decor.systemUiVisibility = flagsFullScreen
    }

    /**
     * On success the result replaces the translation. On a failure that was not a cancellation,
     * the exception message is shown instead. A cancelled task leaves the previous text in place.
     */
    private val processTranslation = OnCompleteListener<String> { task ->
        if (task.isSuccessful) {
            translatedText.text = task.result.toString()
        } else if (!task.isCanceled) {
            translatedText.text = task.exception?.localizedMessage
        }
    }

}
