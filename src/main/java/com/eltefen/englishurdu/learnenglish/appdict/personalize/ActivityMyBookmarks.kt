/*
 * Shows the user's saved words and sentences from a local text database, grouped into up to two
 * sections in a header adapter, and lets the user select and delete them. onCreate finds the views
 * and loads banner and interstitial ads unless the "udRemoveAds" preference is set. It then starts
 * two background loads; the completion of the "sentence" load builds the section list from both
 * results. The adapter reports selection changes through onSelection. A confirmed delete edits the
 * in-memory lists at once and removes the rows from the database in the background. A back press
 * first leaves selection mode, and only then closes the screen, after an interstitial if one is
 * loaded.
 */
package com.eltefen.englishurdu.learnenglish.appdict.personalize

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterBookmarkHeader
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseText
import com.eltefen.englishurdu.learnenglish.appdict.db.Text
import com.eltefen.englishurdu.learnenglish.appdict.db.TextDao
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.SelectionListener
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyApplication
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.io.Serializable

class ActivityMyBookmarks : BaseActivity(), View.OnClickListener, SelectionListener {

    /**
     * Holds zero, one or two sections. Index 0 is the word list if it has rows, otherwise the
     * sentence list; index 1 is the sentence list only when both have rows. The delete handler
     * depends on this layout when it rebuilds sections.
     */
    private var listBookmarks: ArrayList<ArrayList<Text>> = ArrayList()
    private lateinit var sentence: ArrayList<Text>
    private lateinit var word: ArrayList<Text>
    private lateinit var adapterHeader: AdapterBookmarkHeader
    private lateinit var imgDelete: AppCompatImageView
    private lateinit var cbSel: AppCompatCheckBox
    private lateinit var tvSelect: TextView
    private lateinit var tvNoBookmark: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var db: TextDao
    private lateinit var context: Context
    /**
     * Collects the rows removed by one confirmed delete so BookmarkDelete can remove them from the
     * database; a new list is assigned after each hand-off.
     */
    private lateinit var toBeDeleted: ArrayList<Text>
    /**
     * Set only by the load callback and cleared again once the ad has shown or failed, so doOnBack
     * sees a non-null value only for an ad that is still unused.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Tells the dismissal callback whether the ad was opened by leaving the screen, in which case
     * the activity finishes when the ad closes.
     */
    var isBackPressed: Boolean = false
    private lateinit var adView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bookmarks)
        context = this@ActivityMyBookmarks
        initUi()
        val pref = PreferenceHelper.getInstance()
        if (!pref.getBoolean(context, "udRemoveAds", false)) {
            loadInterstitialAdmob()
            loadBannerAdMob()
        }

        setClickListeners()
        // The `!!` throws at startup if the database instance is null.
        db = AppDatabaseText.getInstance(context)?.textDao()!!
        toBeDeleted = ArrayList()
        adapterHeader = AdapterBookmarkHeader(context, this)

        // execute() runs AsyncTasks one after another on the serial executor, so the word result
        // is stored before the sentence result arrives and reads it; swapping these two calls
        // would leave word uninitialized there.
        GetData("word").execute()
        GetData("sentence").execute()

    }

    private fun initUi() {
        toolbar = findViewById(R.id.toolbarBookmarks)
        cbSel = findViewById(R.id.cbSel)
        tvSelect = findViewById(R.id.tvSelect)
        tvNoBookmark = findViewById(R.id.tvNoBookmark)
        imgDelete = findViewById(R.id.imgDelete)
        adView = findViewById(R.id.adViewBanner)
    }

    private fun setClickListeners() {
        imgDelete.setOnClickListener(this)
        cbSel.setOnClickListener(this)

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                doOnBack()
            }
        })
    }

    override fun onClick(v: View?) {
        v?.let {
            when (v.id) {
                R.id.imgDelete -> {
                    // Deletion happens only with at least one selection, and only after the user
                    // confirms.
                    if (adapterHeader.selectedItems.isNotEmpty()) {
                        val mAlert = AlertDialog.Builder(context)
                        mAlert.setTitle("Delete items")
                            .setMessage("Do you really want to delete?")
                            .setPositiveButton(android.R.string.yes, object :
                                DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface?, p1: Int) {
                                    di?.dismiss()

                                    // Selections are matched by meaning text. For each selected
                                    // meaning, the first word row with an equal meaning moves to
                                    // toBeDeleted. The break is required because indices was taken
                                    // before removeAt shrank the list, so continuing would read
                                    // past its end.
                                    if (word.isNotEmpty()) {
                                        for (i in adapterHeader.selectedItems.indices) {
                                            for (j in word.indices) {
                                                if (adapterHeader.selectedItems.get(i) == word[j].meaning) {
                                                    toBeDeleted.add(word[j])
                                                    word.removeAt(j)
                                                    break
                                                }
                                            }
                                        }
                                        // A non-empty word list sits at index 0, so that section
                                        // is dropped and put back only if rows remain; this keeps
                                        // an empty Words section off the screen.
                                        listBookmarks.removeAt(0)
                                        if (word.isNotEmpty()) {
                                            listBookmarks.add(0, word)
                                        }
                                    }

                                    if (sentence.isNotEmpty()) {
                                        for (i in adapterHeader.selectedItems.indices) {
                                            for (j in sentence.indices) {
                                                if (adapterHeader.selectedItems.get(i) == sentence[j].meaning) {
                                                    toBeDeleted.add(sentence[j])
                                                    sentence.removeAt(j)
                                                    break
                                                }
                                            }
                                        }
                                        // After the word step, a size of 1 means the sentence list
                                        // is alone at index 0, either because the words were
                                        // emptied or because there never were any. Sentences then
                                        // become the first header. Example: words [a], sentences
                                        // [b, c], delete a: the list becomes [sentences] with
                                        // header1 "Sentences". If words remain, sentences are at
                                        // index 1 instead.
                                        if (listBookmarks.size == 1) {
                                            listBookmarks.removeAt(0)
                                            if (sentence.isNotEmpty()) {
                                                adapterHeader.header1 = "Sentences"
                                                listBookmarks.add(0, sentence)
                                            }
                                        } else {
                                            listBookmarks.removeAt(1)
                                            if (sentence.isNotEmpty()) {
                                                listBookmarks.add(1, sentence)
                                            }
                                        }
                                    }

                                    // The background task deletes every collected row from the
                                    // database by its searchedText and meaning, then clears its
                                    // list; the next delete collects into a new one.
                                    BookmarkDelete().execute()
                                    toBeDeleted = ArrayList()
                                    // Leaves selection mode the same way doOnBack does, so the
                                    // next long press starts from no selection.
                                    adapterHeader.selectAll = false
                                    adapterHeader.isLong = false
                                    tvSelect.visibility = View.GONE
                                    imgDelete.visibility = View.GONE
                                    cbSel.visibility = View.GONE
                                    toolbar.title = "Bookmark"
                                    adapterHeader.selectedItems.clear()
                                    adapterHeader.notifyDataSetChanged()

                                    // When both lists are empty, the list is hidden and the
                                    // empty-state text is shown.
                                    if (word.isEmpty() && sentence.isEmpty()) {
                                        findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                            View.GONE
                                        findViewById<TextView>(R.id.tvNoBookmark).visibility =
                                            View.VISIBLE
                                    }

                                }
                            })
                            .setNegativeButton(android.R.string.no, object :
                                DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface?, p1: Int) {
                                    di?.dismiss()
                                }
                            }).show()
                    }
                }
                R.id.cbSel -> {
                    // Flips the adapter's select-all state and shows the count the adapter
                    // returns. Unchecking disables delete and shows zero without using the
                    // returned value.
                    if (cbSel.isChecked) {
                        val selected = adapterHeader.selectionProcess(!adapterHeader.selectAll)
                        toolbar.title = "$selected selected"
                        imgDelete.isEnabled = true
                        imgDelete.alpha = 1f
                    } else {
                        imgDelete.isEnabled = false
                        imgDelete.alpha = 0.3f
                        toolbar.title = "0 selected"
                        adapterHeader.selectionProcess(!adapterHeader.selectAll)
                    }
                }
            }
        }
    }

    /**
     * Called by the adapter. Apart from -1, length is the current selection count: 0 disables and
     * dims delete, and any other value enables it. The checkbox mirrors the adapter's selectAll
     * flag, so it turns on when the user selects every item by hand.
     */
    override fun onSelection(length: Int) {

        // -1 switches the screen into selection mode
        if (length == -1) {
            tvSelect.visibility = View.VISIBLE
            imgDelete.visibility = View.VISIBLE
            cbSel.visibility = View.VISIBLE
            toolbar.title = "0 selected"
            imgDelete.isEnabled = false
            imgDelete.alpha = 0.3f
            adapterHeader.notifyDataSetChanged()
        } else {
            if (length == 0) {
                imgDelete.isEnabled = false
                imgDelete.alpha = 0.3f
            } else {
                imgDelete.isEnabled = true
                imgDelete.alpha = 1f
            }
            cbSel.isChecked = adapterHeader.selectAll
            toolbar.title = "$length selected"
        }
    }

    override fun onItemClick(row: Text) {

        // Text containing a space is shown with its meaning in a dialog on this screen; text
        // without a space opens ActivityMeaning. The `!!` throws if searchedText is null.
        if (row.searchedText!!.contains(" ")) {
            val builder1 =
                AlertDialog.Builder(context)
            val view =
                this.layoutInflater.inflate(R.layout.dialog_det, null)
            builder1.setView(view)
            val tvDetail = view.findViewById<TextView>(R.id.tvDetail)
            val tvTitle = view.findViewById<TextView>(R.id.tvNoteTitle)
            val tvClose = view.findViewById<AppCompatImageView>(R.id.tvClose)
            tvDetail.movementMethod = ScrollingMovementMethod()
            tvTitle.text = row.searchedText
            tvDetail.text = row.meaning
            val dialog1 = builder1.create()
            // The dialog closes only through the close icon or the back key, not by tapping
            // outside it.
            dialog1.setCanceledOnTouchOutside(false)
            dialog1.show()

            //Setting width and height here
            val rect = Rect()
            val window = dialog1.window
            window?.let {
                val attrs = window.attributes
                // Clears the window's default background so only the inflated layout's own drawing
                // shows.
                window.setBackgroundDrawable(null)
                window.decorView.getWindowVisibleDisplayFrame(rect)
                // The dialog takes 90% of the visible frame width; for example, a 1080-pixel frame
                // gives 972 pixels. The height follows the content.
                val width = (rect.width() * .9f).toInt()
                val height = ViewGroup.LayoutParams.WRAP_CONTENT
                attrs.width = width
                attrs.height = height
                window.attributes = attrs
            }
            tvClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog1.dismiss()
                }

            })
        } else {
            val intent = Intent(context, ActivityMeaning::class.java)
            intent.putExtra("word", row as Serializable)
            startActivity(intent)
        }
    }

    private fun doOnBack(){

        // While selection mode is showing, back only leaves that mode and clears the selection. A
        // second back press leaves the screen.
        if (tvSelect.visibility == View.VISIBLE) {
            tvSelect.visibility = View.GONE
            imgDelete.visibility = View.GONE
            cbSel.visibility = View.GONE
            cbSel.isChecked = false
            adapterHeader.isLong = false
            toolbar.title = "Bookmark"
            if (!adapterHeader.selectedItems.isEmpty()){
                adapterHeader.selectedItems.clear()
            }
            adapterHeader.notifyDataSetChanged()
        } else {

            isBackPressed = true
            // With an ad loaded, finishing waits for the ad's dismissal callback. App-open ads are
            // switched off while the interstitial shows and switched back on in that callback.
            if (interstitialAd != null) {
                if (MyApplication.getAppOpenManager() != null) {
                    MyApplication.getAppOpenManager().setDisplayAd(false)
                }
                interstitialAd?.show(this@ActivityMyBookmarks)
            }else {
                finish()
            }
        }
    }

    /**
     * The system back key and the toolbar arrow share the same two-stage behaviour.
     */
    override fun onBackPressed() {
        doOnBack()
    }

    override fun onItemClick(pos: Int) {
    }

    /**
     * Both ad loads run only when the remove-ads preference is false; the banner fills the
     * adViewBanner view.
     */
    private fun loadBannerAdMob(){

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

    }

    private fun loadInterstitialAdmob(){

        val adRequest = AdRequest.Builder().build()
        // The ad unit id comes from a string resource. A failed load never assigns interstitialAd,
        // so back then finishes directly.
        InterstitialAd.load(
            context,
            getString(R.string.interstitial_admob_bookmark),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialad: InterstitialAd) {
                    // interstitialAd stays null until an ad is loaded.
                    super.onAdLoaded(interstitialad)
                    interstitialAd = interstitialad
                    interstitialAd?.let {
                        it.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // The failed ad is dropped and ends as on dismissal: a back press
                                // still closes the screen.
                                interstitialAd = null
                                onAdDismissedFullScreenContent()
                            }

                            // Clearing the ad once it is shown stops a later back press from
                            // trying to show the same ad again.
                            override fun onAdShowedFullScreenContent() {
                                interstitialAd = null
                            }

                            // Restores app-open ads. Finishes only when the ad was opened by a
                            // back press, so a dismissal with isBackPressed false keeps the screen
                            // open.
                            override fun onAdDismissedFullScreenContent() {
                                if (MyApplication.getAppOpenManager() != null) {
                                    MyApplication.getAppOpenManager().setDisplayAd(true)
                                }
                                if (isBackPressed) {
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * input is passed to db.getWords to select the category loaded. The value "word" only stores
     * its result; any other value is stored as sentences and builds the sections.
     */
    inner class GetData : AsyncTask<Void?, Void?, ArrayList<Text>>{
        private var input=""
        constructor(inputt: String) {
            input=inputt

        }

        override fun doInBackground(vararg params: Void?): ArrayList<Text> {
            return db.getWords(input) as ArrayList<Text>
        }

        override fun onPostExecute(text: ArrayList<Text>) {
            super.onPostExecute(text)


            // Example: no words and three sentences give one section headed "Sentences". Rows in
            // both give [words, sentences] headed "Words" and "Sentences".
            if (input == "word") {
                word = text
            } else {
                sentence = text
                if (word.isNotEmpty()) {
                    listBookmarks.add(word)
                    adapterHeader.header1 = "Words"
                    if (sentence.isNotEmpty()) {
                        listBookmarks.add(sentence)
                        adapterHeader.header2 = "Sentences"
                    }
                } else if (sentence.isNotEmpty()) {
                    listBookmarks.add(sentence)
                    adapterHeader.header1 = "Sentences"
                }
                // The recycler view is set up only when there is at least one section; otherwise
                // the empty-state text is shown and the view keeps its layout visibility.
                if (listBookmarks.isNotEmpty()) {
                    adapterHeader.listBookmarks = listBookmarks
                    val rv = findViewById<RecyclerView>(R.id.recyclerView)
                    rv.visibility = View.VISIBLE
                    rv.layoutManager = LinearLayoutManager(context)
                    rv.setHasFixedSize(true)
                    rv.adapter = adapterHeader
                } else {
                    findViewById<TextView>(R.id.tvNoBookmark).visibility = View.VISIBLE
                }
            }

        }
    }

    inner class BookmarkDelete : AsyncTask<Void, Void, Void?>() {
        /**
         * Reads the field when the task is constructed on the main thread, so assigning a new list
         * to toBeDeleted right after execute leaves this task's rows unchanged.
         */
        private val rows = toBeDeleted

        override fun doInBackground(vararg params: Void): Void? {
            for (element in rows) {
                // Each row is deleted by its searchedText and meaning together.
                db.deleteWord(element.searchedText.toString(), element.meaning.toString())
            }
            rows.clear()
            return null
        }

    }

}
