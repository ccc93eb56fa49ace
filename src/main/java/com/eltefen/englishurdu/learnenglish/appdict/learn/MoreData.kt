/*
 * Shows a heading passed in the intent above a list of Dairy rows read from a bundled database.
 * onCreate reads the heading, then initUI copies the raw "more" resource into the files directory
 * once, before initData queries DairyDao and hands the rows to AdapterMoreData. A TextToSpeech
 * engine is created last, switches to UK English when the engine supports it, and is released in
 * onDestroy. onProcessClick speaks the word for position 0 and saves it as a bookmark for any
 * other position.
 */
package com.eltefen.englishurdu.learnenglish.appdict.learn

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterMoreData
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource
import com.eltefen.englishurdu.learnenglish.appdict.db.more.AppDatabaseMore
import com.eltefen.englishurdu.learnenglish.appdict.db.more.Dairy
import com.eltefen.englishurdu.learnenglish.appdict.db.more.DairyDao
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.OnItemCLickListener
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity
import com.eltefen.englishurdu.learnenglish.appdict.utils.HelperTTS

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Locale

class MoreData : BaseActivity(),
    OnItemCLickListener, View.OnClickListener {
    /**
     * Replaced in initData by the DAO result, and that same list instance is handed to the
     * adapter.
     */
    private var listHeadings: MutableList<Dairy> = mutableListOf()
    private var adapterMoreData: AdapterMoreData? = null
    /**
     * Created at the end of onCreate, used by onProcessClick for speech and released in onDestroy.
     */
    private var myTTS: TextToSpeech? = null
    private lateinit var context: Context
    private lateinit var dairyDao: DairyDao
    private lateinit var tvHeading: TextView
    private lateinit var imgBack: AppCompatImageView
    private lateinit var rvHeadings: RecyclerView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_data)
        context = this@MoreData

        // The !! throws a NullPointerException if getInstance returns null, which would end
        // onCreate before any view is set up.
        dairyDao = AppDatabaseMore.getInstance(context)!!.dairyDao()
        val intent = intent
        intent.getStringExtra("CATEGORY_TYPE")
        val sentenceHeading = intent.getStringExtra("SENTENCE_HEADING")
        // initUI must run first: it assigns rvHeadings, and initData would throw
        // UninitializedPropertyAccessException on that lateinit field otherwise.
        initUI()
        initData()
        // A missing SENTENCE_HEADING extra gives null here, which leaves the heading empty.
        tvHeading.text = sentenceHeading

        // Engine setup is asynchronous, so this lambda runs later, after myTTS has been assigned.
        myTTS = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                if (myTTS != null) {
                    val result = myTTS!!.isLanguageAvailable(Locale.UK)
                    // LANG_AVAILABLE or a country or variant match above it switches to
                    // Locale.UK; any other result keeps the engine's default language.
                    if (result >= TextToSpeech.LANG_AVAILABLE) {

                        myTTS!!.language = Locale.UK
                    }
                }
            } else if (status == TextToSpeech.ERROR) {
                Toast.makeText(
                    context,
                    "Sorry! Word Speech failed...",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun initUI() {
        tvHeading = findViewById(R.id.tv_sen_data_title)
        imgBack = findViewById(R.id.img_sentence_data_back)
        rvHeadings = findViewById(R.id.rv_sentence_data)
        rvHeadings.layoutManager = LinearLayoutManager(context)
        rvHeadings.setHasFixedSize(true)
        imgBack.setOnClickListener(this)
        // Any copy failure is logged and swallowed, so the activity still opens and initData
        // queries whatever database is present.
        try {
            copyDBFromStorage()
            Log.e("erd","More copied")
        } catch (e: java.lang.Exception) {
            Log.e("erd","More not copied")
        }
    }


    override fun onHeadingClick(position: Int, word: Any?) {

    }

    private fun initData() {
        // The cast assumes the DAO returns a mutable list; if it doesn't, a ClassCastException
        // ends onCreate.
        listHeadings = dairyDao.gelAllDairies() as MutableList<Dairy>
        Log.e("erd", "Size " + listHeadings.size)
        adapterMoreData = AdapterMoreData(context, listHeadings)
        adapterMoreData!!.setOnItemCLickListener(this)
        rvHeadings.adapter = adapterMoreData
    }

    override fun onItemClick(position: Int) {
        // Position 0 shows "Speak Clicked" and every other position shows "Clicked".
        val msg = if (position == 0) "Speak Clicked" else "Clicked"
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onItemLongClick(position: Int) {

    }

    // Copies the bundled "more" database into the files directory unless it is already there
    private fun copyDBFromStorage() {
        // The target is the file "more" directly inside the app's files directory.
        val path: String = context.filesDir.absolutePath + "/" + "more"
        // Once the file exists the copy is skipped, so later launches keep the file copied on the
        // first run.
        if (checkIfDBExists(path)) {
            return
        }
        try {

            val databaseInputStream = context.resources.openRawResource(R.raw.more)

            val databaseOutputStream: OutputStream = FileOutputStream(path)

            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // length actually read.
            val buffer = ByteArray(32 * 1024)
            var length: Int
            while (databaseInputStream.read(buffer).also { length = it } > 0) {
                databaseOutputStream.write(buffer, 0, length)
            }

            databaseOutputStream.flush()
            databaseOutputStream.close()
            databaseInputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            // A partial copy is removed, so the next launch copies again.
            File(path).delete()
            // This exception is caught by the catch block in initUI, so it never escapes onCreate.
            throw RuntimeException("Error copying storage database")
        }
    }

    /**
     * Takes a full file path. It returns true if the file exists; otherwise it creates any missing
     * parent directories, so FileOutputStream can create the file, and returns false.
     */
    private fun checkIfDBExists(databaseName: String): Boolean {
        val databaseFile = File(databaseName)
        if (databaseFile.exists()) {
            return true
        }
        val parentFile = databaseFile.parentFile
        if (parentFile != null && !parentFile.exists()) {
            databaseFile.parentFile?.mkdirs()
        }
        return false
    }

    /**
     * Returns true when a speak or bookmark action ran and false when there was no usable word.
     * For position 0 the !! throws if data is null.
     */
    override fun onProcessClick(position: Int, data: Any?): Boolean {
        val word = data as UrduDictionaryWord?
        return if (position == 0) {
            HelperTTS.speakWords(myTTS, word!!.word, context)
            true
        } else if (word != null && word.word != null && !TextUtils.isEmpty(word.word)) {
            val localDataSource = DictionaryLocalDataSource.getInstance(context)
            // checkBKDatabase is called before saveBookmarks, so it runs before every save.
            localDataSource.checkBKDatabase(context)
            val result = DictionaryLocalDataSource.getInstance(context).saveBookmarks(context, "bookmarks", word)
            // A result of 1 means the word was already stored; any other value is reported as a
            // new bookmark.
            if (result == 1) {
                Toast.makeText(context, "Already Bookmarked", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Bookmarked", Toast.LENGTH_SHORT).show()
            }
            true
        } else {
            false
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            if (v.id == R.id.img_sentence_data_back) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (myTTS != null) {
            // stop halts any speech in progress, and shutdown then releases the engine.
            myTTS!!.stop()
            myTTS!!.shutdown()
        }
    }
}
