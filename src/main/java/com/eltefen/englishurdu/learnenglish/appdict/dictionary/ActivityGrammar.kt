/*
 * Lets the user check English text with a remote grammar service and step through the returned
 * mistakes one at a time, either applying the suggested replacement or skipping it. A check posts
 * the trimmed text with Volley, parses the JSON reply with Gson into CorrectionList entries,
 * highlights the first mistake and shows its suggestion. Tapping the correction or skip button
 * runs callSuggestionCounter, which rewrites the text, shifts the remaining offsets and moves
 * counter on until the last entry, when the result animation is shown. Visibility of the check
 * button, the result groups and the animation depends on the shared fields counter, anim and
 * strPre, which text changes, resets and server replies keep updating. Interstitial and native ads
 * are loaded only when the "udRemoveAds" preference is false.
 */
package com.eltefen.englishurdu.learnenglish.appdict.dictionary

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.model.CorrectionList
import com.eltefen.englishurdu.learnenglish.appdict.model.GrammarCheckMainModel
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyApplication
import com.eltefen.englishurdu.learnenglish.appdict.utils.NetworkUtil
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.gson.Gson

import org.json.JSONObject

/**
 * Receives every button click through onClick, so each view registered in setClickListeners must
 * have its id handled there.
 */
class ActivityGrammar : AppCompatActivity(), View.OnClickListener {

    private lateinit var mContext: Context
    /**
     * Index into correctionList of the mistake on screen. It is 0 before and during the first
     * suggestion, and while it is non-zero the check button stays hidden while typing.
     */
    var counter: Int = 0

    /**
     * Corrections from the last server reply, in server order. Offsets are character positions in
     * the edit text and are shifted after each applied replacement.
     */
    var correctionList: MutableList<CorrectionList> = ArrayList()
    /**
     * Copy of correctionList from which an entry is removed for each applied replacement, so it
     * holds only the entries that were skipped or not yet reached.
     */
    var recheckCorrectionList: MutableList<CorrectionList> = ArrayList()
    /**
     * Scratch list that is replaced with a new list for each match, so every CorrectionList keeps
     * its own replacements.
     */
    var replacementList: MutableList<String> = ArrayList()
    /**
     * Count of corrections recorded when the reply arrived. callSuggestionCounter compares counter
     * with it to decide when the walk has ended.
     */
    var correctionListSize: Int = 0

    /**
     * Trimmed text of the last request that got a reply. The text watcher clears it on every
     * change, including the activity's own setText calls, so it only survives when the reply had
     * no corrections and the text stayed the same.
     */
    private var strPre: String = ""
    /**
     * True once the result animation has been scheduled. While it is set, typing does not bring
     * back the check button.
     */
    var anim: Boolean = false

    private lateinit var rlAnim: RelativeLayout
    lateinit var etGrammar: EditText
    lateinit var imgClear: AppCompatImageView
    private lateinit var imgDict: AppCompatImageView
    private lateinit var imgBack: AppCompatImageView

    private lateinit var imgAnim: AppCompatImageView
    private lateinit var imgEdit: AppCompatImageView
    lateinit var imgEdit1: AppCompatImageView
    private lateinit var imgCopy: AppCompatImageView

    lateinit var tvCheckGrammar: TextView
    lateinit var tvRemGrammar: TextView
    private lateinit var tvNextGrammar: TextView

    private lateinit var tvMistake: TextView
    private lateinit var tvCorrection: TextView
    private lateinit var tvDesc: TextView

    lateinit var group1: Group
    lateinit var group2: Group
    private lateinit var group3: Group

    lateinit var grammarCheckMainModel: GrammarCheckMainModel
    /**
     * Endpoint read from resources in onCreate. It must be set before any check is sent.
     */
    private lateinit var urlTextCheck: String

    /**
     * Loaded interstitial, or null when none is ready. It is cleared as soon as it shows, so each
     * loaded ad is shown at most once.
     */
    private var interstitialAdmob: InterstitialAd? = null
    /**
     * Last loaded native ad. It is shared by both ad frames and by populateUnifiedNativeAdView,
     * which reads it instead of taking it as a parameter.
     */
    private var nativeAd: NativeAd? = null
    private lateinit var bannerSection: FrameLayout
    private lateinit var bannerSection1: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grammar)
        mContext = this@ActivityGrammar
        hideNavBar()
        // Read before initUI so the endpoint exists even if a check starts right away.
        urlTextCheck = resources.getString(R.string.url_grammar)
        initUI()
        // Ads are requested only when the "udRemoveAds" flag is false, or missing, which defaults
        // to false.
        if (!PreferenceHelper.getInstance().getBoolean(mContext, "udRemoveAds", false)) {
            loadInterstitialAdMob()
            loadNativeAdvanceAdNew()
        }
        // Called after initUI because it uses the views looked up there.
        setClickListeners()
    }

    /**
     * Init UI
     */
    private fun initUI() {
        bannerSection = findViewById(R.id.frameNativeDict)
        bannerSection1 = findViewById(R.id.frameNativeDict2)
        etGrammar = findViewById(R.id.etGrammar)
        imgClear = findViewById(R.id.imgClear)
        imgDict = findViewById(R.id.imgDict)
        imgBack = findViewById(R.id.imgBack)
        rlAnim = findViewById(R.id.rlAnim)
        imgAnim = findViewById(R.id.imgAnim)
        imgEdit = findViewById(R.id.imgEdit)
        imgEdit1 = findViewById(R.id.imgEdit1)
        imgCopy = findViewById(R.id.imgCopy)
        tvCheckGrammar = findViewById(R.id.tvCheckGrammar)
        tvRemGrammar = findViewById(R.id.tvRemGrammar)
        tvNextGrammar = findViewById(R.id.tvNextGrammar)
        tvMistake = findViewById(R.id.tvMistake)
        tvCorrection = findViewById(R.id.tvCorrection)
        group1 = findViewById(R.id.group1)
        group2 = findViewById(R.id.group2)
        group3 = findViewById(R.id.group3)
        tvDesc = findViewById(R.id.tvDesc)
        // Text passed in under "grammar" is placed in the editor. This fires the text watcher only
        // if it is already registered, and setClickListeners runs later.
        if (intent != null && intent.hasExtra("grammar")) {
            etGrammar.setText(intent.getStringExtra("grammar"))
            awaiting = true
        }

    }

    /**
     * Set on click listeners
     */
    private fun setClickListeners() {
        val toolbar: Toolbar = findViewById(R.id.toolbarGrammar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        imgClear.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        imgEdit1.setOnClickListener(this)
        imgDict.setOnClickListener(this)
        imgEdit.setOnClickListener(this)
        imgCopy.setOnClickListener(this)
        tvCheckGrammar.setOnClickListener(this)
        tvNextGrammar.setOnClickListener(this)
        tvMistake.setOnClickListener(this)
        tvCorrection.setOnClickListener(this)
        // Any edit clears strPre so the next check goes to the server again. An empty field hides
        // the clear icon and the check button.
        etGrammar.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                strPre = ""
                if (!TextUtils.isEmpty(etGrammar.text)) {
                    imgClear.visibility = View.VISIBLE
                    hideViewsWhenTyping()
                } else {
                    imgClear.visibility = View.GONE
                    showViewsWhenTypingFinished()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun showViewsWhenTypingFinished() {
        tvCheckGrammar.visibility = View.GONE
    }

    private fun hideViewsWhenTyping() {
        // The check button comes back only when the result group3 is hidden, no animation has run
        // and no walk through corrections has started (counter 0).
        if (group3.visibility == View.GONE) {
            if (!anim && counter == 0) {
                tvCheckGrammar.visibility = View.VISIBLE
            }
        }
    }

    /**
     * movementMethod is set after the text so spans in the text can react to touches.
     */
    fun setSpanText(spannableString: SpannableString) {
        etGrammar.setText(spannableString)
        etGrammar.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Fills the mistake, suggestion, description and position views for entry counter. Any
     * exception, for example an index past the list end, is caught and the views keep their old
     * text.
     */
    fun setSuggestions(counter: Int) {
        try {
            if (correctionList[counter].replacementList != null) {
                tvMistake.text = correctionList[counter].errorWord
                // The suggestion is the first replacement of the entry's own list.
                tvCorrection.text = correctionList[counter].replacementList[0]
                var strDesc = correctionList[counter].message
                // Each of four fixed character sequences in the server message is replaced with a
                // plain double quote (first two) or single quote (last two) before display.
                strDesc = strDesc.replace("\u00E2\u0080\u009C".toRegex(), "\"")
                strDesc = strDesc.replace("\u00E2\u0080\u009D".toRegex(), "\"")
                strDesc = strDesc.replace("\u00E2\u0080\u0098".toRegex(), "'")
                strDesc = strDesc.replace("\u00E2\u0080\u0099".toRegex(), "'")
                tvDesc.text = strDesc
                // Shows position as 1-based index over total, e.g. counter 0 of 3 gives "1/3".
                tvRemGrammar.text = "${counter + 1}/${correctionList.size}"
            }
        } catch (e: Exception) {
        }
    }

    private fun setClipboard(context: Context, text: String) {
        // Nothing is copied and no toast appears if the clipboard service is unavailable.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("Copied Text", text)
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Text has been copied", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Moves past the current mistake. With isReplace it first writes the suggestion into the text;
     * otherwise the text is kept as is. For example, with "He go home", the mistake [3,5) and the
     * suggestion "goes", the text becomes "He goes home" and all offsets shift by 4-2=2.
     */
    private fun callSuggestionCounter(isReplace: Boolean) {
        // Does nothing once counter has passed the last entry, so repeated taps after the end are
        // ignored.
        if (counter < correctionList.size) {
            tvNextGrammar.text = "Skip"
            val strCheck: String
            if (isReplace) {
                strCheck = replaceCorrectWord(correctionList[counter].offsetStart, correctionList[counter].offsetEnd)
                // Must run before counter++ because it uses counter to find the entry to remove
                // from recheckCorrectionList.
                increamentIndexes(isReplace)
            } else {
                strCheck = etGrammar.text.toString()
            }
            counter++
            if (counter < correctionList.size) {
                highlightErrors(strCheck, correctionList[counter].offsetStart, correctionList[counter].offsetEnd)
                setSuggestions(counter)
            } else if (counter == correctionListSize) {
                group1.visibility = View.GONE
                group2.visibility = View.GONE
                anim = true
                etGrammar.setText(strCheck)
                imgClear.visibility = View.VISIBLE
                imgEdit1.visibility = View.GONE
                Handler().postDelayed({ rlAnim.visibility = View.VISIBLE; showAnim() }, 500)
            }
        }
    }

    /**
     * Runs when a check finishes with nothing left to correct. It puts the stored native ad into
     * the second frame once and plays the animated vector drawable.
     */
    fun showAnim() {
        nativeAd?.let {
            // Skipped while the frame is visible, so repeat calls do not inflate the ad again.
            if (bannerSection1.visibility != View.VISIBLE) {
                val adView = layoutInflater.inflate(R.layout.ad_unified_grammar_1, null) as NativeAdView
                populateUnifiedNativeAdView(adView)
                bannerSection1.removeAllViews()
                bannerSection1.addView(adView)
                bannerSection1.visibility = View.VISIBLE
            }
        }
        imgAnim.let {
            val drawable = it.drawable

            // AnimatedVectorDrawable callbacks need API 23 (M). On older devices the drawable is
            // not started.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (drawable is AnimatedVectorDrawable) {
                    val mAinm: AnimatedVectorDrawable = drawable
                    mAinm.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable) {
                            super.onAnimationEnd(drawable)
                        }
                    })
                    mAinm.start()
                }

            }
        }
    }

    /**
     * Replaces the editor content with newText and a background highlight over [offsetStart,
     * offsetEnd). The offsets must lie within newText or setSpan throws.
     */
    private fun highlightErrors(newText: String, offsetStart: Int, offsetEnd: Int) {
        // Setting the text twice runs the text watcher twice, so strPre is cleared either way.
        etGrammar.setText("")
        val wordtoSpan = SpannableString(newText)
        val foreyellow = BackgroundColorSpan(resources.getColor(R.color.colorTextMistake))
        wordtoSpan.setSpan(foreyellow, offsetStart, offsetEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpanText(wordtoSpan)
    }

    /**
     * Builds the text with [offsetStart, offsetEnd) swapped for the suggestion shown in
     * tvCorrection. It needs 0 ≤ offsetStart ≤ offsetEnd ≤ text length, otherwise substring
     * throws.
     */
    private fun replaceCorrectWord(offsetStart: Int, offsetEnd: Int): String {
        val strCheck = etGrammar.text.toString()
        return StringBuilder().append(strCheck.substring(0, offsetStart)).append(tvCorrection.text.toString()).append(strCheck.substring(offsetEnd)).toString()
    }

    /**
     * Shifts the offsets of all pending corrections by the length difference of the applied replacement.
     */
    private fun increamentIndexes(isReplace: Boolean) {
        // The shift is the suggestion length minus the mistake length, read from the two
        // TextViews, e.g. "goes" vs "go" gives +2 and "is" vs "are" gives -1.
        val correctionLength = tvCorrection.length()
        val mistakeLength = tvMistake.length()
        val len = correctionLength - mistakeLength
        // Every entry is shifted by the same amount, including those before the replaced span and
        // those already handled.
        for (i in 0 until correctionList.size) {
            val currentOffsetStart = correctionList[i].offsetStart
            val currentOffsetEnd = correctionList[i].offsetEnd

            val modifiedCorrection = CorrectionList(
                    correctionList[i].errorWord,
                    correctionList[i].replacementList,
                    correctionList[i].message,
                    currentOffsetStart + len,
                    currentOffsetEnd + len)
            correctionList[i] = modifiedCorrection
        }

        for (i in 0 until recheckCorrectionList.size) {
            val currentOffsetStart = recheckCorrectionList[i].offsetStart
            val currentOffsetEnd = recheckCorrectionList[i].offsetEnd

            val modifiedCorrection = CorrectionList(
                    recheckCorrectionList[i].errorWord,
                    recheckCorrectionList[i].replacementList,
                    recheckCorrectionList[i].message,
                    currentOffsetStart + len,
                    currentOffsetEnd + len)
            recheckCorrectionList[i] = modifiedCorrection
        }
        if (isReplace) {
            // recheckCorrectionList loses one entry per replacement, so counter minus replacements
            // applied so far is the entry's index there. For example, replacing at counter 0
            // removes index 0; a later replacement at counter 2 removes index 2-1=1.
            val replacedIndex = counter - recheckCounter
            recheckCounter++
            if (recheckCorrectionList.isNotEmpty()) {
                recheckCorrectionList.removeAt(replacedIndex)
            }
        }
    }

    /**
     * Number of replacements applied in the current walk. It is reset in getVolleyTextData.
     */
    private var recheckCounter = 0

    /**
     * Clears the text (and strPre through the watcher), re-enables editing and hides results and
     * the check button. counter and anim are not changed here.
     */
    private fun reset() {
        strPre = ""
        etGrammar.setText("")
        etGrammar.isEnabled = true
        tvMistake.text = ""
        tvCorrection.text = ""
        tvDesc.text = ""
        group1.visibility = View.GONE
        group2.visibility = View.GONE
        tvCheckGrammar.visibility = View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgDict -> {
                val intent = Intent(mContext, ActivityTranslator::class.java)
                // Opens the translator with the current editor text under "WORD".
                startActivity(intent.putExtra("WORD", etGrammar.text.toString()))
            }
            // Returns from the result screen to editing: hides all result groups and shows the
            // check button and keyboard.
            R.id.imgEdit -> {
                etGrammar.isEnabled = true
                group3.visibility = View.GONE
                group1.visibility = View.GONE
                group2.visibility = View.GONE
                imgClear.visibility = View.VISIBLE
                tvCheckGrammar.visibility = View.VISIBLE
                // Setting the plain string drops the highlight span and, through the watcher,
                // clears strPre.
                etGrammar.setText(etGrammar.text.toString())
                etGrammar.requestFocus()
                etGrammar.setSelection(etGrammar.text.toString().length)
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (imm != null)
                    imm.showSoftInput(etGrammar, InputMethodManager.SHOW_IMPLICIT)
            }
            // Leaves the correction walk before it ends, keeps any replacements already applied,
            // and lets the user edit and check again.
            R.id.imgEdit1 -> {
                imgEdit1.visibility = View.GONE
                imgClear.visibility = View.VISIBLE
                etGrammar.isEnabled = true
                group1.visibility = View.GONE
                group2.visibility = View.GONE
                tvCheckGrammar.visibility = View.VISIBLE
                etGrammar.setText(etGrammar.text.toString())
                etGrammar.requestFocus()
                etGrammar.setSelection(etGrammar.text.toString().length)
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (imm != null)
                    imm.showSoftInput(etGrammar, InputMethodManager.SHOW_IMPLICIT)
            }
            R.id.imgCopy -> {
                setClipboard(mContext, etGrammar.text.toString())
            }
            R.id.tvCheckGrammar -> {
                if (NetworkUtil.isConnected(mContext)) {
                    if (!TextUtils.isEmpty(etGrammar.text) && etGrammar.length() > 3) {
                        // Editing stays disabled until the user chooses to edit again or the reply
                        // fails to parse.
                        etGrammar.isEnabled = false
                        // Text the same as the last reply that had no corrections
                        // (case-insensitive, trimmed) skips the request and replays the result
                        // animation.
                        if (!strPre.equals(etGrammar.text.toString().trim { it <= ' ' }, true)) {
                            getVolleyTextData(etGrammar.text.toString().trim { it <= ' ' })
                        } else {
                            anim = true
                            Handler().postDelayed({ rlAnim.visibility = View.VISIBLE; showAnim() }, 500)
                        }

                    } else {
                        Toast.makeText(mContext, "No enough text to process", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(mContext, "No internet connection", Toast.LENGTH_SHORT).show()
                }
            }
            // Closes the result animation and shows group3. counter and anim are reset so later
            // typing can bring back the check button.
            R.id.imgBack -> {
                counter = 0
                if (interstitialAdmob != null) {
                    interstitialAdmob?.show(this)
                    // Stops app-open ads while the interstitial is on screen. The dismiss callback
                    // in loadInterstitialAdMob turns them back on.
                    if (MyApplication.getAppOpenManager() != null) {
                        MyApplication.getAppOpenManager().setDisplayAd(false)
                    }
                }
                anim = false
                tvCheckGrammar.visibility = View.GONE
                rlAnim.visibility = View.GONE
                group3.visibility = View.VISIBLE
                imgEdit1.visibility = View.GONE
                imgClear.visibility = View.GONE
            }
            R.id.imgClear -> {
                reset()
            }
            R.id.tvNextGrammar -> {
                callSuggestionCounter(false)
            }
            R.id.tvCorrection -> {
                callSuggestionCounter(true)
            }
        }
    }

    /**
     * Sends the sentence to the grammar service and shows the returned corrections.
     */
    private fun getVolleyTextData(sentence: String) {
        findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
        // All walk state is reset before sending, so an old reply's offsets and counters cannot
        // mix with the new one.
        correctionList = ArrayList()
        replacementList = ArrayList()
        correctionList.clear()
        replacementList.clear()
        recheckCounter = 0
        counter = 0
        recheckCorrectionList.clear()
        // A new request queue is created for each check.
        val queue = Volley.newRequestQueue(this@ActivityGrammar)
        val stringRequest: StringRequest = object : StringRequest(Method.POST, urlTextCheck,
                Response.Listener { response: String ->
                    strPre = sentence
                    findViewById<View>(R.id.layoutProgress).visibility = View.GONE
                    try {
                        val stringObj = JSONObject(response)
                        val gson = Gson()
                        grammarCheckMainModel = gson.fromJson(stringObj.toString(), GrammarCheckMainModel::class.java)
                        for (i in 0 until grammarCheckMainModel.matches.size) {
                            val startOffset = grammarCheckMainModel.matches[i].offset.toInt()
                            // End is exclusive: offset 3 with length 2 covers characters 3 and 4.
                            val endOffset = startOffset + grammarCheckMainModel.matches[i].length.toInt()
                            try {
                                // Matches without replacements are dropped, so correctionList can
                                // be shorter than matches.
                                if (grammarCheckMainModel.matches[i].replacements != null && grammarCheckMainModel.matches[i].replacements.size > 0) {
                                    replacementList = ArrayList()
                                    for (j in 0 until grammarCheckMainModel.matches[i].replacements.size)
                                        // Each entry receives its own list of this match's
                                        // replacements.
                                        replacementList.add(grammarCheckMainModel.matches[i].replacements[j].value)
                                    correctionList.add(CorrectionList(sentence.substring(
                                            startOffset,
                                            endOffset),
                                            replacementList,
                                            grammarCheckMainModel.matches[i].message,
                                            startOffset,
                                            endOffset))
                                }
                            } catch (e: Exception) {
                                // A bad match, e.g. offsets past the sentence end, shows a toast
                                // and is skipped while the remaining matches are still read.
                                Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show()
                            }

                        }
                        correctionListSize = correctionList.size
                        if (correctionListSize != 0) {
                            // Copied after all matches are read, so the recheck list starts with
                            // the same entries as correctionList.
                            recheckCorrectionList = ArrayList(correctionList)
                            val wordtoSpan = SpannableString(sentence)
                            val foreyellow = BackgroundColorSpan(resources.getColor(R.color.colorTextMistake))
                            wordtoSpan.setSpan(foreyellow, correctionList[0].offsetStart, correctionList[0].offsetEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpanText(wordtoSpan)
                            if (correctionList != null) {
                                setSuggestions(counter)
                            }
                            tvCheckGrammar.visibility = View.GONE
                            group1.visibility = View.VISIBLE
                            group2.visibility = View.VISIBLE
                            imgEdit1.visibility = View.VISIBLE
                            imgClear.visibility = View.GONE
                            // counter is 0 here, so this shows "1/n".
                            tvRemGrammar.text = "${counter + 1}/${correctionList.size}"
                        } else {
                            // An empty list means no usable corrections: strPre keeps the sentence
                            // so an unchanged re-check skips the network.
                            anim = true
                            Handler().postDelayed({ rlAnim.visibility = View.VISIBLE; showAnim() }, 500)
                        }
                    } catch (e: Exception) {
                        // Parse failures re-enable editing. The progress view was already hidden
                        // above.
                        Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                        etGrammar.isEnabled = true
                    }
                },
                Response.ErrorListener { error: VolleyError ->
                    if (error.toString().contains("SSLHandshakeException: Chain validation failed")) {
                        Toast.makeText(this@ActivityGrammar, "Time not correct, please use Network Provided Time", Toast.LENGTH_SHORT).show()
                        etGrammar.error = "Time not correct, please use Network Provided Time"
                    } else {
                        Toast.makeText(mContext, "Alert.. Please try later", Toast.LENGTH_SHORT).show()
                    }
                    findViewById<View>(R.id.layoutProgress).visibility = View.GONE
                }) {
            // Form parameters sent in the POST body: a fixed key and value from resources, plus
            // the sentence under the second key.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // the POST parameters:
                params[mContext.resources.getString(R.string.param1)] = mContext.resources.getString(R.string.param1a)
                params[mContext.resources.getString(R.string.param2)] = sentence
                return params
            }
        }
        queue.add(stringRequest)
    }

    private var awaiting: Boolean = false

    /**
     * Hides the navigation and status bars in sticky immersive mode, so swiping shows them only
     * for a short time.
     */
    private fun hideNavBar() {
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val decorView = window.decorView
        // Hides the bars again after layout changes when the keyboard is closed. A new listener is
        // added on each focus change.
        decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                window.decorView.getWindowVisibleDisplayFrame(r)
                val screenHeight = window.decorView.rootView.height
                // The keyboard height is the screen height minus the bottom of the visible frame,
                // e.g. 2000 - 1900 = 100, which is under 0.15 × 2000 = 300, so the keyboard counts
                // as closed.
                val keypadHeight = screenHeight - r.bottom
                if (keypadHeight < screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height; keyboard is closed
                    hideNavBar()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The native ad is released with the activity. It may be null if ads were never loaded.
        nativeAd?.destroy()
    }


    /**
     * Loads an interstitial into interstitialAdmob. After each dismissal it loads the next one, so
     * one is usually ready for imgBack.
     */
    fun loadInterstitialAdMob() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(mContext, getString(R.string.interstitial_admob_grammar), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                super.onAdLoaded(interstitialAd)
                interstitialAdmob = interstitialAd
                interstitialAdmob?.fullScreenContentCallback = (object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        if (MyApplication.getAppOpenManager() != null) {
                            MyApplication.getAppOpenManager().setDisplayAd(true)
                        }
                        loadInterstitialAdMob()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Cleared on show so a second back tap cannot show the same ad again.
                        interstitialAdmob = null
                    }

                    override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    }
                })
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
            }
        })
    }

    /**
     * Loads a muted-video native ad and, on success, stores it and shows it in the first ad frame.
     */
    private fun loadNativeAdvanceAdNew() {
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        val builder = AdLoader.Builder(mContext, resources.getString(R.string.native_admob_grammar))
        builder.forNativeAd { unifiedNativeAd ->
            val adView = layoutInflater.inflate(R.layout.ad_unified_grammar, null) as NativeAdView
            // Stored before populateUnifiedNativeAdView runs, because that method reads the field.
            this@ActivityGrammar.nativeAd = unifiedNativeAd
            populateUnifiedNativeAdView(adView)
            bannerSection.removeAllViews()
            bannerSection.addView(adView)
            bannerSection.visibility = View.VISIBLE
        }
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                super.onAdFailedToLoad(errorCode)
            }
        }).withNativeAdOptions(adOptions).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Binds the stored nativeAd's assets into an inflated ad layout. The layout must contain the
     * five ad ids with the view types cast below, or the casts throw.
     */
    private fun populateUnifiedNativeAdView(nativeAdView: NativeAdView) {
        nativeAdView.mediaView = nativeAdView.findViewById<View>(R.id.ad_media) as MediaView

        nativeAdView.headlineView = nativeAdView.findViewById<View>(R.id.ad_headline)
        nativeAdView.bodyView = nativeAdView.findViewById<View>(R.id.ad_body)
        nativeAdView.callToActionView = nativeAdView.findViewById<View>(R.id.ad_call_to_action)
        nativeAdView.iconView = nativeAdView.findViewById<View>(R.id.ad_app_icon)

        // Populate the native ad view with the native ad assets.
        (nativeAdView.headlineView as TextView).text = nativeAd?.headline
        (nativeAdView.bodyView as TextView).text = nativeAd?.body
        (nativeAdView.callToActionView as Button).text = nativeAd?.callToAction

        // The icon view is hidden when the ad has no icon, so no empty image space is left.
        if (nativeAd?.icon == null) {
            nativeAdView.iconView?.visibility = View.GONE
        } else {
            (nativeAdView.iconView as ImageView).setImageDrawable(nativeAd?.icon?.drawable)
            nativeAdView.iconView?.visibility = View.VISIBLE
        }

        // Called last, after every asset view is registered and filled, so the ad is bound to the
        // complete view.
        nativeAdView.setNativeAd(nativeAd)
    }
}
