/*
 * Runs a two-way spoken translation chat: the user speaks into either language's microphone, the
 * recognised text is translated, added to a saved conversation list, and the translation is read
 * aloud. Speech recognition returns through onActivityResult, which passes the first match to
 * processTranslation; its success callback updates the adapter, stores the entry in the background
 * and speaks the result. Speaking uses the device TextToSpeech engine when it supports the locale
 * and otherwise streams audio online through MediaPlayer. The field whichFlag, written by the mic
 * buttons and row clicks, decides which direction is translated, which locale speaks and which
 * icon colour is shown. Interstitial and banner ads load only when the ad-removal preference is
 * unset, and an interstitial may show after each finished utterance.
 */
package com.eltefen.englishurdu.learnenglish.appdict.dictionary

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.adapter.VoiceAdapter
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseVoice
import com.eltefen.englishurdu.learnenglish.appdict.db.Voice
import com.eltefen.englishurdu.learnenglish.appdict.db.VoicesDao
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.VoiceListener
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyApplication
import com.eltefen.englishurdu.learnenglish.appdict.utils.NetworkUtil
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper
import com.eltefen.englishurdu.learnenglish.appdict.utils.TranslateAPI
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.Locale

/**
 * Screen that acts as its own TextToSpeech init listener, click listener for the mic and swap
 * controls, and callback target for speak taps on adapter rows.
 */
class ActivitySpeech : AppCompatActivity(), TextToSpeech.OnInitListener,
    View.OnClickListener, VoiceListener {

    /**
     * Shows the conversation held in mData through voiceAdapter.
     */
    private lateinit var rvVoice: RecyclerView
    private lateinit var db: VoicesDao

    private lateinit var tvSource: TextView
    private lateinit var tvTarget: TextView
    private lateinit var tvMicSource: TextView
    private lateinit var tvMicTarget: TextView
    private lateinit var imgChange: AppCompatImageView
    private lateinit var layoutProgress: RelativeLayout
    private lateinit var frameLayout: FrameLayout
    private lateinit var tvStart: TextView

    private var txtToSph: TextToSpeech? = null
    private lateinit var voiceAdapter: VoiceAdapter
    /**
     * Conversation for the current language pair; initValues hands the same list to the adapter,
     * and the delete dialog and interchangeVals clear or replace it.
     */
    private var mData = ArrayList<Voice>()
    /**
     * Request codes that let onActivityResult tell the TTS data check apart from the speech
     * recognizer result.
     */
    private val TTS_CODE = 142
    private val VOICE_REQ_CODE = 1444
    private lateinit var mContext: Context

    private var layoutView: View? = null
    /**
     * Speaker icon of the row last tapped in onSpeakClick; utteranceListener recolours it while
     * the device engine speaks.
     */
    private var rowView: AppCompatImageView? = null
    private var mMediaPlayer: MediaPlayer? = null
    private var mAdView : AdView? = null
    /**
     * Also set to 1 or 2 from the adapter's row type in onSpeakClick, so it tracks the last
     * speaker or tapped row and not only the last mic used.
     */
    private var whichFlag = 1  //1: source, 2: target

    /**
     * Positions into the parallel listCodes and listTitles arrays; these are defaults that
     * initValues replaces with the saved preferences.
     */
    private var sourceIndex = 12
    private var targetIndex = 62

    /**
     * Speech codes of the form language-country; setViewValues overwrites them from listCodes at
     * the current indexes.
     */
    private var sourceLanguage = "en-US"
    private var targetLanguage = "ur-PK"

    private lateinit var listCodes: List<String>
    private lateinit var listTitles: List<String>
    var mInterstitialAd : InterstitialAd? = null
    /**
     * Number of finished or failed utterances, used by showPopup to space out interstitials.
     */
    private var counter = 0
    private lateinit var adViewListener : AdListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speech)
        mContext = this
        // initUI must run before initValues, because setViewValues writes into the text views that
        // initUI looks up.
        initUI()
        if (!PreferenceHelper.getInstance().getBoolean(mContext,"udRemoveAds",false)) {
            loadPopup()
            loadAdmobBanner()
        }
        initValues()
        initClickListeners()
        // Only starts the TTS data check; the engine itself is created later in onActivityResult,
        // so txtToSph stays null until that check passes.
        initTTS()
    }

    private fun initUI() {
        val toolbar = findViewById<Toolbar>(R.id.toolbarSpeech)
        // Swaps the toolbar overflow icon for a custom drawable before the toolbar becomes the
        // action bar.
        val drawable = AppCompatResources.getDrawable(applicationContext, R.drawable.ic_more_vert)
        toolbar.overflowIcon = drawable
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        layoutProgress = findViewById(R.id.layoutProgress)
        tvStart = findViewById(R.id.tvStart)
        tvSource = findViewById(R.id.tvSource)
        tvTarget = findViewById(R.id.tvTarget)
        tvMicSource = findViewById(R.id.tvMicSource)
        tvMicTarget = findViewById(R.id.tvMicTarget)
        imgChange = findViewById(R.id.imgChange)

        rvVoice = findViewById(R.id.rvVoice)
        rvVoice.layoutManager = LinearLayoutManager(this)
        // Fixed size lets the RecyclerView skip re-measuring itself when rows are added.
        rvVoice.setHasFixedSize(true)

        // Container for the banner; loadAdmobBanner adds the AdView here and hides it if loading
        // fails.
        frameLayout = findViewById(R.id.adView)
    }

    private fun initValues() {
        // The two arrays are read as parallel: the same index gives a speech code and its display
        // title.
        listCodes = resources.getStringArray(R.array.SpeechLangValue).toList()
        listTitles = resources.getStringArray(R.array.SpeechLangTitle).toList()
        val pref = PreferenceHelper.getInstance()
        sourceIndex = pref.getInt(mContext, "indexVoiceSrcLang", 12)
        targetIndex = pref.getInt(mContext, "indexVoiceTgtLang", 62)

        setViewValues()
        // Throws a NullPointerException if the database instance or its DAO is null, so the screen
        // cannot open without storage.
        db = AppDatabaseVoice.getInstance(mContext)?.voicesDao()!!
        // Loads only the entries saved for this exact source and target pair.
        mData = db.gelSelectedVoices(sourceLanguage, targetLanguage) as ArrayList<Voice>
        voiceAdapter = VoiceAdapter(mContext, mData, rvVoice)
        voiceAdapter.setOnCallbackListener(this)
        rvVoice.adapter = voiceAdapter
        // The empty-chat hint stays visible only when the pair has no stored entries.
        if (mData.isNotEmpty()) tvStart.visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_del_bookmark, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.delete -> {
                // Checks the adapter's own list, which is the one shown on screen.
                if (voiceAdapter.mData.isNullOrEmpty())
                    Toast.makeText(mContext, "No items", Toast.LENGTH_SHORT).show()
                else dialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Asks for confirmation before clearing; the positive button deletes stored entries for the
     * current pair only, then clears both the local list and the adapter.
     */
    private fun dialog() {
        val alertDialog = AlertDialog.Builder(mContext)
        alertDialog.setTitle("Clear Chat")
        alertDialog.setMessage("Do you really want to clear whole chat?")
        alertDialog.setPositiveButton("Yes") { _, _ ->
            tvStart.visibility = View.VISIBLE
            db.delAllVoices(sourceLanguage, targetLanguage)
            mData.clear()
            voiceAdapter.clearChat()
        }

        alertDialog.setNegativeButton("No") { _, _ ->
        }
        val alert = alertDialog.create()
        // Not cancelable, so the dialog closes only through Yes or No.
        alert.setCancelable(false)
        alert.show()
    }

    /**
     * Keeps the language codes and all four labels in step with the current indexes; it must run
     * again after any index change.
     */
    private fun setViewValues() {
        sourceLanguage = listCodes[sourceIndex]
        targetLanguage = listCodes[targetIndex]
        tvSource.text = listTitles[sourceIndex]
        tvTarget.text = listTitles[targetIndex]
        tvMicSource.text = listTitles[sourceIndex]
        tvMicTarget.text = listTitles[targetIndex]
    }

    private fun initClickListeners() {
        tvMicSource.setOnClickListener(this)
        tvMicTarget.setOnClickListener(this)
        imgChange.setOnClickListener(this)
    }

    /**
     * Asks the platform whether TTS voice data is installed; if no activity handles the check,
     * nothing starts and speech later falls back to online playback.
     */
    private fun initTTS() {
        val checkIntent = Intent()
        checkIntent.action = TextToSpeech.Engine.ACTION_CHECK_TTS_DATA
        val pm = packageManager
        val list = pm.queryIntentActivities(checkIntent, 0)
        if (list.size != 0) {
            try {
                // Failures to launch the check are swallowed, which leaves txtToSph null.
                startActivityForResult(checkIntent, TTS_CODE)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Called when the engine created in onActivityResult finishes starting; it prefers the UK
     * locale when that language and country are both available.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            if (txtToSph != null) {
                val result = txtToSph!!.isLanguageAvailable(Locale.UK)
                if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                    txtToSph!!.language = Locale.UK
            }

            // Progress callbacks arrive off the main thread, so each one posts its view changes
            // through runOnUiThread.
            txtToSph?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {

                override fun onStart(utteranceId: String) {
                    runOnUiThread {
                        // Filled icons and a visible spinner while speech is playing.
                        utteranceListener(R.drawable.ic_speak_bluefill_24, R.drawable.ic_speak_redfill_24, View.VISIBLE)
                    }
                }

                override fun onDone(utteranceId: String) {
                    runOnUiThread {
                        // Both done and error count toward the ad counter and restore the outline
                        // icons.
                        showPopup()
                        utteranceListener(R.drawable.ic_speak_blue_24, R.drawable.ic_speak_red_24, View.GONE)
                    }
                }

                override fun onError(utteranceId: String) {
                    runOnUiThread {
                        showPopup()
                        utteranceListener(R.drawable.ic_speak_blue_24, R.drawable.ic_speak_red_24, View.GONE)
                    }
                }
            })

        } else if (status == TextToSpeech.ERROR) {
            Toast.makeText(this, "Sorry! Word Speech failed...", Toast.LENGTH_LONG).show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The language labels themselves take no action.
            R.id.tvSource -> {
            }
            R.id.tvTarget -> {
            }
            R.id.tvMicSource -> {
                // Records the direction before recognition starts, because the result comes back
                // later through onActivityResult.
                whichFlag = 1
                onSourceVoice(sourceLanguage)
            }
            R.id.tvMicTarget -> {
                whichFlag = 2
                onSourceVoice(targetLanguage)
            }
            R.id.imgChange -> {
                // Swaps the two indexes: also evaluates the old targetIndex first, then sets
                // targetIndex to the old sourceIndex, so 12 and 62 become 62 and 12.
                sourceIndex = targetIndex.also { targetIndex = sourceIndex }
                interchangeVals()
            }
        }
    }

    /**
     * Starts recognition only when the network is up and the two sides are different languages.
     */
    private fun onSourceVoice(language: String) {
        if (NetworkUtil.isConnected(this)) {
            if (sourceIndex != targetIndex) {
                speechRecognition(language)
            }
            else Toast.makeText(this, "Source and target language are same", Toast.LENGTH_SHORT).show()

        } else Toast.makeText(this, "Check internet connection and try again", Toast.LENGTH_SHORT).show()
    }

    /**
     * Checks that some activity can recognise speech before launching it, so a device without a
     * recognizer gets a message instead of a crash.
     */
    private fun speechRecognition(language: String) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        val pm = packageManager
        val list = pm.queryIntentActivities(intent, 0)
        if (list.size != 0) {
            try {
                val callInt = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                callInt.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                callInt.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_word))
                // Recognition language is the full language-country code of the side that was
                // tapped.
                callInt.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
                Log.d("wew", "VOICE_REQ_CODE")
                startActivityForResult(callInt, VOICE_REQ_CODE)
            } catch (e: Exception) {
                Log.d("wew", "catch VOICE_REQ_CODE")
                Toast.makeText(this, "Language not recognized", Toast.LENGTH_SHORT).show()
            }
        }
        else Toast.makeText(this, "Library not found", Toast.LENGTH_SHORT).show()
    }

    /**
     * Handles both results: a passed TTS data check creates the engine, and a successful
     * recognition shows the spinner and translates the top match.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TTS_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
                txtToSph = TextToSpeech(this, this)
        } else if (requestCode == VOICE_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    val matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    // Only the first and most likely match is used; an empty list does nothing.
                    if (matches != null && matches.size > 0) {
                        layoutProgress.visibility = View.VISIBLE
                        setSpeakedText(matches[0])
                    }
                } else Toast.makeText(this, "no matches", Toast.LENGTH_SHORT).show()
            } else Toast.makeText(this,
                "No Text-to-speech services available, device software problems occurred",
                Toast.LENGTH_SHORT).show()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Side 1 translates from source to target; side 2 reverses the pair.
     */
    private fun setSpeakedText(txt: String) {
        if (whichFlag == 1) processTranslation(txt, sourceLanguage, targetLanguage)
        else processTranslation(txt, targetLanguage, sourceLanguage)
    }

    /**
     * Cuts each code at its last dash to get the bare language for TranslateAPI, for example
     * "en-US" becomes "en" and "ur-PK" becomes "ur".
     */
    private fun processTranslation(txt: String, sourceLang: String, targetLang: String) {
        val toIndex = targetLang.lastIndexOf('-')
        val fromIndex = sourceLang.lastIndexOf('-')
        val to = targetLang.substring(0, toIndex)
        val from = sourceLang.substring(0, fromIndex)

        val translate = TranslateAPI(from, to, txt)
        translate.setTranslateListener(object : TranslateAPI.TranslateListener {

            override fun onSuccess(translatedText: String) {
                if (tvStart.visibility == View.VISIBLE)
                    tvStart.visibility = View.GONE

                // The entry stores the speaker (1 or 2) and its own language direction, so side 2
                // saves target as source and source as target.
                if (whichFlag == 1) {
                    val voice = Voice()
                    voice.user = 1
                    voice.word = txt
                    voice.mean = translatedText
                    voice.source = sourceLanguage
                    voice.target = targetLanguage
                    // The row is shown first and written to the database in the background, so the
                    // list updates without waiting on storage.
                    voiceAdapter.updateConversation(voice)
                    InsertAsyncTask(db).execute(voice)
                }
                else {
                    val voice = Voice()
                    voice.user = 2
                    voice.word = txt
                    voice.mean = translatedText
                    voice.source = targetLanguage
                    voice.target = sourceLanguage
                    voiceAdapter.updateConversation(voice)
                    InsertAsyncTask(db).execute(voice)
                }

                var locale : Locale
                // The translation is spoken in the other side's language: after side 1 speaks, the
                // target locale is used, and after side 2, the source locale.
                if (whichFlag == 1) {
                    //target language speech
                    val code = listCodes[targetIndex]
                    // The language is taken up to the first dash and the country after the last
                    // dash, so a code "a-b-c" gives Locale("a", "c").
                    val language = code.substring(0, code.indexOf("-"))
                    val country = code.substring(code.lastIndexOf("-") + 1)
                    locale = Locale(language, country)
                }
                //source language speech
                else {
                    val code = listCodes[sourceIndex]
                    val language = code.substring(0, code.indexOf("-"))
                    val country = code.substring(code.lastIndexOf("-") + 1)
                    locale = Locale(language, country)
                }

                // The device engine speaks when it supports the language, with or without the
                // country. Any other result falls back to online playback, which needs the
                // network.
                if (txtToSph != null && txtToSph!!.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                    txtToSph?.language = locale
                    // QUEUE_FLUSH drops any speech still queued so only the newest translation
                    // plays.
                    txtToSph?.speak(translatedText, TextToSpeech.QUEUE_FLUSH, null,
                        TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED)
                } else if (translatedText != null)
                    // Online playback is given the full code of the language being spoken to; with
                    // no row view passed, no icon changes.
                    speakSentence(translatedText, targetLang ,whichFlag, null)
            }

            override fun onFailure(errorMessage: String?) {
                // Hides the spinner shown in onActivityResult, since no audio will follow.
                layoutProgress.visibility = View.GONE
                Toast.makeText(this@ActivitySpeech, "Please try again later", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Streams translated speech from the online Google Translate speech service through a new
     * MediaPlayer; the spinner is hidden once the player is prepared and in the completion and
     * error handlers.
     */
    private fun speakSentence(txt: String, language: String, type: Int, view: AppCompatImageView?) {
        val oneLine = Regex("\n").replace(txt," ")
        // Newlines become spaces and text longer than 100 characters is cut to its first 99. The
        // text is URL-encoded before it goes into the query string.
        val shortText= if (oneLine.length > 100) {
            oneLine.substring(0,99)
        } else oneLine
        val finalText = Uri.encode(shortText)
        val uri = "https://translate.google.com/translate_tts?ie=UTF-8&q=$finalText&tl=$language&client=tw-ob"
        mMediaPlayer = MediaPlayer()
        // Icon shows the filled colour of the speaking side while loading and playing.
        view?.setImageDrawable(
            AppCompatResources.getDrawable(
                this, if (type == 1) R.drawable.ic_speak_bluefill_24  else R.drawable.ic_speak_redfill_24))

        try {
            mMediaPlayer?.setDataSource(uri)
            // Preparation runs asynchronously, so playback starts only in the prepared listener
            // below.
            mMediaPlayer?.prepareAsync()
            mMediaPlayer?.isLooping = false

            mMediaPlayer?.setOnErrorListener { player, _, _ ->
                mMediaPlayer = player
                showPopup()
                stopPlayingMedia("Error", type, view)
                // Returning true marks the error handled, so the completion listener is not called
                // as well.
                true
            }

            mMediaPlayer?.setOnCompletionListener {
                mMediaPlayer = it
                showPopup()
                stopPlayingMedia("Completed", type, view)
            }

            mMediaPlayer?.setOnPreparedListener {
                mMediaPlayer = it
                layoutProgress.visibility = View.GONE
                // Spinner is hidden just as playback begins.
                mMediaPlayer?.start() }
        } catch (e: Exception) {
            e.printStackTrace()
            stopPlayingMedia("Error", type, view)
        }
    }

    /**
     * Frees the banner, the speech engine and any media player; exceptions here are only printed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mAdView?.destroy()

            if (txtToSph != null) {
                txtToSph?.shutdown()
            }
            if (mMediaPlayer != null) {
                if (mMediaPlayer?.isPlaying!!) mMediaPlayer?.stop()
                mMediaPlayer?.release()
                mMediaPlayer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Undoes what startSpeaking set: it re-enables the row icon and hides the spinner, shows a
     * toast only for "Error", and releases the player.
     */
    private fun stopPlayingMedia(message: String, type: Int, view: AppCompatImageView?) {
        view?.isEnabled = true
        layoutProgress.visibility = View.GONE
        if (message == "Error") {
            Toast.makeText(this, "Try again later, failed to load audio.", Toast.LENGTH_SHORT).show()
        }
        view?.setImageDrawable(
            AppCompatResources.getDrawable(
                this, if (type == 1) R.drawable.ic_speak_blue_24 else R.drawable.ic_speak_red_24))
        mMediaPlayer?.release()
    }

    /**
     * whichFlag picks the icon colour: sourceIcon for the source side, targetIcon for the target
     * side.
     */
    fun utteranceListener(sourceIcon : Int, targetIcon : Int, visibility: Int) {
        rowView?.setImageDrawable(
            AppCompatResources.getDrawable(
                this, if (whichFlag == 1) sourceIcon else targetIcon))
        layoutProgress.visibility = visibility
    }
    /**
     * Writes one Voice per execute call off the main thread; it throws if the first parameter is
     * null.
     */
    private class InsertAsyncTask constructor(dao: VoicesDao) : AsyncTask<Voice?, Void?, Void?>() {
        override fun doInBackground(vararg params: Voice?): Void? {
            voicesDao.insertVoice(params[0]!!)
            return null
        }
        val voicesDao: VoicesDao
        init {
            voicesDao = dao
        }
    }

    /**
     * Reloads the conversation for the swapped pair, because entries are stored by source and
     * target and the reversed pair reads a different set.
     */
    private fun interchangeVals() {
        setViewValues()
        if (mData.isNotEmpty()) mData.clear()
        mData = db.gelSelectedVoices(sourceLanguage, targetLanguage) as ArrayList<Voice>
        if (mData.isNotEmpty()) tvStart.visibility = View.GONE
        // Passes the new list to the adapter.
        voiceAdapter.setConversation(mData)
    }

    /**
     * Plays back a stored row's translation; type comes from the row, so 1 speaks in the target
     * locale and anything else in the source locale.
     */
    override fun onSpeakClick(pos: Int, type: Int, view: AppCompatImageView) {
        whichFlag = type
        rowView = view
        var locale = when (type) {
            1 -> {
                //target language speech
                val code = listCodes[targetIndex]
                val language = code.substring(0, code.indexOf("-"))
                val country = code.substring(code.lastIndexOf("-") + 1)
                Locale(language, country)
            }
            else -> {
                //source language speech
                val code = listCodes[sourceIndex]
                val language = code.substring(0, code.indexOf("-"))
                val country = code.substring(code.lastIndexOf("-") + 1)
                Locale(language, country)
            }
        }

        // Same device-or-online choice as after a new translation, but the online branch also
        // drives the row icon.
        if (txtToSph != null && txtToSph!!.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
            txtToSph?.language = locale
            txtToSph?.speak(mData[pos].mean, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED)
        }
        else {
            // Uses the language stored with the entry, not the current pair.
            val toLang = mData[pos].target
            if (toLang != null && mData[pos].mean != null)
                startSpeaking(mData[pos].mean!!, toLang, type, view)
        }
    }

    /**
     * Online playback needs the network; the icon is disabled until stopPlayingMedia re-enables
     * it, which blocks repeated taps.
     */
    private fun startSpeaking(txt: String, language: String, type: Int, view: AppCompatImageView) {
        if (NetworkUtil.isConnected(this)) {
            layoutProgress.visibility = View.VISIBLE
            view.isEnabled = false
            speakSentence(txt, language, type, view)

        } else Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
    }

    override fun onPause() {
        try {
            // Stops speech when the screen leaves the foreground; errors are ignored.
            txtToSph?.stop()
            mAdView?.pause()
        } catch (e: Exception) {
        }
        super.onPause()
    }

    /**
     * Loads one interstitial and arranges its replacement: showing it clears the reference so it
     * is not shown twice, and dismissing it lets app-open ads show again and loads the next one.
     */
    fun loadPopup(){
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,getString(R.string.interstitial_admob_speech), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                super.onAdLoaded(interstitialAd)
                mInterstitialAd = interstitialAd
                mInterstitialAd?.let {
                    it.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            if (MyApplication.getAppOpenManager() != null) {
                                MyApplication.getAppOpenManager ().setDisplayAd(true)
                            }
                            loadPopup() // preload for next
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {}
                        override fun onAdShowedFullScreenContent() {
                            mInterstitialAd = null
                        }
                    }
                }

            }
        })
    }

    /**
     * Counts each call and shows the interstitial on the first call and on every third after, so
     * counts 1, 3, 6 and 9 qualify.
     */
    fun showPopup(){
        counter += 1
        if (counter == 1 || counter % 3 == 0) {
            if (mInterstitialAd!=null){
                mInterstitialAd?.show(this)
                if (MyApplication.getAppOpenManager ()!=null) {
                    // Stops app-open ads while the interstitial is showing; the dismiss callback
                    // in loadPopup turns them back on.
                    MyApplication.getAppOpenManager ().setDisplayAd(false)
                }
            }
        }
    }

    /**
     * Builds the banner in code, sizes it to the screen width and hides its container if the ad
     * fails to load.
     */
    private fun loadAdmobBanner(){

        adViewListener = object : AdListener(){
            override fun onAdFailedToLoad(p0: LoadAdError) {
                super.onAdFailedToLoad(p0)
                frameLayout.visibility = View.GONE
            }
        }


        // when called on an activity
        mAdView = AdView(this)
        mAdView!!.adUnitId = getString(R.string.banner_admob_speech)
        frameLayout.addView(mAdView)
        val adRequest = AdRequest.Builder().build()

        val adSize = this.adSize
        // Step 4 - Set the adaptive ad size on the ad view.
        mAdView!!.setAdSize(adSize)

        // Step 5 - Start loading the ad in the background.
        mAdView!!.setAdListener(adViewListener)
        mAdView!!.loadAd(adRequest)
    }

    /**
     * Adaptive banner width in density-independent pixels: a 1080 pixel wide screen at density 3.0
     * gives 360.
     */
    private val adSize: AdSize
        private get() {
            // Determine the screen width (less decorations) to use for the ad width.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            val adWidthPixels = outMetrics.widthPixels.toFloat()

            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth)
        }


    override fun onResume() {
        super.onResume()
        mAdView?.resume()
    }

    /**
     * Each time the window regains focus, the immersive full-screen flags are set again, hiding
     * the status and navigation bars, which the user can reveal briefly with a swipe.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

}
