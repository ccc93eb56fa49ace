/*
 * Lists the words stored under "bookmarks" in a RecyclerView, opens a tapped entry, and lets the
 * user select entries and delete them from both the in-memory list and the stored file. onCreate
 * sets up the views, loads ads unless the "udRemoveAds" preference is true, and then reads the
 * list. Selection state lives in AdapterMyRecent, which reports changes back through onSelection;
 * onClick and doOnBack read and reset that state. Back presses go through doOnBack: the first
 * press leaves selection mode, and a later one either shows a loaded interstitial or finishes at
 * once. When the screen closes with an empty list, it returns RESULT_OK.
 */
package com.eltefen.englishurdu.learnenglish.appdict.personalize

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterMyRecent
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource
import com.eltefen.englishurdu.learnenglish.appdict.db.Text
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.SelectionListener
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord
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

class ActivityMyRecent : BaseActivity(), View.OnClickListener, SelectionListener {
    private lateinit var context: Context
    private lateinit var adapter: AdapterMyRecent
    /**
     * The list handed to AdapterMyRecent; the delete handler removes entries from it, and
     * onItemClick looks up positions in it.
     */
    private lateinit var myList: ArrayList<UrduDictionaryWord>
    private lateinit var adView: AdView
    /**
     * Holds an ad only between a successful load and its display; it is cleared on show and on
     * show failure, so doOnBack finishes directly whenever this is null.
     */
    internal var interstitialAd: InterstitialAd? = null
    /**
     * Set once back is pressed outside selection mode, so the ad-dismissal callback knows it
     * should close the screen rather than just return to it.
     */
    internal var isBackPressed = false

    private lateinit var tvNoRecent: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var cbSel: AppCompatCheckBox
    private lateinit var tvSelect: TextView
    private lateinit var imgDelete: AppCompatImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_recents)
        context = this@ActivityMyRecent


        initUi()

        val prefrences = PreferenceHelper.getInstance()
        // Only a stored true skips both ad loads; a missing value reads as false, so ads load.
        var removeFlag = prefrences.getBoolean(context, "udRemoveAds", false)

        if (!removeFlag) {
            loadInterstitialAdMob()
            loadBannerAdMob()
        }

        setClickListeners()


        val myDb = DictionaryLocalDataSource.getInstance(context)
        // The adapter is initialized only in the non-empty branch below, and an empty list shows
        // only tvNoRecent.
        myList = myDb.getRecent(context, "bookmarks") as ArrayList<UrduDictionaryWord>

        if (myList.isEmpty()) {
            tvNoRecent.visibility = View.VISIBLE
        } else {
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(context)
            recyclerView.layoutManager = layoutManager
            recyclerView.setHasFixedSize(true)
            adapter = AdapterMyRecent(myList, this)
            recyclerView.adapter = adapter
        }
    }

    private fun initUi() {
        toolbar = findViewById(R.id.toolbarRecent)
        cbSel = findViewById(R.id.cbSel)
        tvSelect = findViewById(R.id.tvSelect)
        tvNoRecent = findViewById(R.id.tvNoRecent)
        imgDelete = findViewById(R.id.imgDelete)
        adView = findViewById(R.id.adViewBanner)

    }

    private fun setClickListeners() {
        imgDelete.setOnClickListener(this)
        cbSel.setOnClickListener(this)
        // The toolbar's navigation icon uses the same path as the system back button, so selection
        // mode is left the same way from both.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                doOnBack()
            }
        })

    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.imgDelete -> {


                // With nothing selected, the delete button does nothing and no dialog appears.
                if (adapter.selectedItems.isNotEmpty()) {

                    val alertDialog = AlertDialog.Builder(context)
                    alertDialog.setTitle("Delete items")
                    alertDialog.setMessage("Do you really want to delete?")
                    alertDialog.setPositiveButton(
                        android.R.string.yes,
                        DialogInterface.OnClickListener { dialog, which ->

                            dialog.dismiss()

                            // For each selected word, this removes only the first entry whose word
                            // matches. The break is needed because j's range is fixed before
                            // removal and the list shrinks afterwards. For example, selected ["a"]
                            // with list ["b","a","a"] leaves ["b","a"].
                            for (i in 0 until adapter.selectedItems.size) {
                                for (j in myList.indices) {
                                    if (adapter.selectedItems[i] == myList[j].word) {
                                        myList.remove(myList[j])
                                        break
                                    }
                                }
                            }
                            // The stored file is updated with the same selectedItems used above,
                            // so this call must come before selectedItems is cleared further down.
                            DictionaryLocalDataSource.getInstance(this)
                                .deleteRecent(
                                    filesDir.absolutePath + "/bookmarks",
                                    adapter.selectedItems
                                )


                            // Selection mode ends after a delete: the controls are hidden, the
                            // title is restored, and the selection is cleared before the adapter
                            // redraws.
                            adapter.selectAll = false
                            adapter.isLong = false
                            tvSelect.visibility = View.GONE
                            imgDelete.visibility = View.GONE
                            cbSel.visibility = View.GONE
                            toolbar.title = "Recent"
                            adapter.selectedItems.clear()
                            adapter.notifyDataSetChanged()

                            // Once the last entry is deleted, the list is swapped for the
                            // empty-state text.
                            if (myList.isEmpty()) {
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                                findViewById<TextView>(R.id.tvNoRecent).visibility = View.VISIBLE
                            }


                        })
                    alertDialog.setNegativeButton(
                        android.R.string.no,
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()

                        })
                    alertDialog.show()


                }
            }
            R.id.cbSel -> {

                // Both branches pass !adapter.selectAll, so the adapter's flag flips and is not
                // set from the checkbox state. When checked, the title shows the count that
                // selectionProcess returns; when unchecked, the title is set to "0 selected" and
                // the delete button is dimmed.
                if (cbSel.isChecked) {
                    toolbar.title = "${adapter.selectionProcess(!adapter.selectAll)} selected"

                    imgDelete.isEnabled = true
                    imgDelete.alpha = 1f
                } else {
                    imgDelete.isEnabled = false
                    imgDelete.alpha = 0.3f
                    toolbar.title = "0 selected"
                    adapter.selectionProcess(!adapter.selectAll)
                }

            }
            // When selecting all, the title count is taken from myList.size and not from the
            // adapter's return value.
            R.id.tvSelect -> {
                if (adapter.selectAll) {
                    toolbar.title = "0 selected"
                    adapter.selectionProcess(!adapter.selectAll)
                } else {
                    toolbar.title = "${myList.size} selected"
                    adapter.selectionProcess(!adapter.selectAll)
                }
            }
        }
    }

    /**
     * The adapter calls this with -1 when selection mode starts, and otherwise with the current
     * number of selected items. For example, 3 enables delete at full opacity and sets the title
     * to "3 selected", while 0 disables it and dims it to 0.3.
     */
    override fun onSelection(values: Int) {
        // -1 means selection mode has just been entered
        if (values == -1) {
            tvSelect.visibility = View.VISIBLE
            imgDelete.visibility = View.VISIBLE
            cbSel.visibility = View.VISIBLE
            toolbar.title = "0 selected"
            imgDelete.isEnabled = false
            imgDelete.alpha = 0.3f
        } else {
            when (values) {
                0 -> {
                    imgDelete.isEnabled = false
                    imgDelete.alpha = 0.3f
                }
                else -> {
                    imgDelete.isEnabled = true
                    imgDelete.alpha = 1f
                }
            }
            // Keeps the header checkbox in step with the adapter, for example unchecking it when
            // one item is deselected after a select-all.
            cbSel.isChecked = adapter.selectAll
            toolbar.title = "$values selected"
        }
    }


    /**
     * Whether tvSelect is visible is what marks selection mode here. In that mode, back only
     * resets the selection; otherwise it leaves the screen, through the interstitial when one is
     * loaded.
     */
    private fun doOnBack() {
        if (tvSelect.visibility == View.VISIBLE) {
            tvSelect.visibility = View.GONE
            imgDelete.visibility = View.GONE
            cbSel.visibility = View.GONE
            cbSel.isChecked = false
            adapter.isLong = false
            toolbar.title = "Recent"
            if (adapter.selectedItems.isNotEmpty()) {
                adapter.selectedItems.clear()
            }

            adapter.notifyDataSetChanged()
        } else {
            isBackPressed = true
            if (interstitialAd != null) {
                // App-open ads are turned off while the interstitial is on screen; the dismissal
                // callback turns them back on.
                if (MyApplication.getAppOpenManager() != null) {
                    MyApplication.getAppOpenManager().setDisplayAd(false)
                }
                interstitialAd?.show(this@ActivityMyRecent)
            } else {

                // RESULT_OK is set only when every entry has been deleted; otherwise the result is
                // left as it is.
                if (myList.isEmpty()) {
                    setResult(RESULT_OK)
                }
                finish()
            }

        }

    }


    override fun onBackPressed() {
        doOnBack()
    }

    private fun loadBannerAdMob() {
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    override fun onItemClick(row: Text) {

    }

    /**
     * Entries whose word contains a space are shown in an in-place dialog with a scrollable
     * meaning; single words open ActivityMeaning with a Text carrying the word and its meaning.
     */
    override fun onItemClick(pos: Int) {

        val word = myList[pos]
        if (word.word.contains(" ")) {
            val builder = AlertDialog.Builder(context)
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_det, null)
            builder.setView(dialogView)
            val tvDetail = dialogView.findViewById<TextView>(R.id.tvDetail)
            val tvNoteTitle = dialogView.findViewById<TextView>(R.id.tvNoteTitle)
            val tvClose = dialogView.findViewById<AppCompatImageView>(R.id.tvClose)
            tvDetail.movementMethod = ScrollingMovementMethod()
            tvNoteTitle.text = word.word
            tvDetail.text = word.meaning

            val alertDialog: AlertDialog = builder.create()
            // The dialog can only be closed with tvClose or back, not by tapping outside it.
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()

            // The window is sized after show(), using the visible display frame of the dialog's
            // decor view.
            var rect = Rect()

            val window = alertDialog.window
            if (window != null) {
                val layoutParams = window.attributes
                window.setBackgroundDrawable(null)
                window.decorView.getWindowVisibleDisplayFrame(rect)
                // Makes the dialog 90 percent of the visible frame's width; for example, a
                // 1080-pixel frame gives a 972-pixel dialog.
                layoutParams.width = (rect.width() * 0.90f).toInt()
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = layoutParams
            }
            tvClose.setOnClickListener {
                alertDialog.dismiss()
            }
        } else {
            val data = Text()
            data.searchedText = word.word
            data.meaning = word.meaning

            val intent = Intent(context, ActivityMeaning::class.java)
            intent.putExtra("word", data as Serializable)
            startActivity(intent)
        }

    }

    /**
     * Loads the interstitial with the ad unit id from R.string.interstitial_admob_recent. Nothing
     * is stored if loading fails, so interstitialAd stays null.
     */
    private fun loadInterstitialAdMob() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(context,
            getString(R.string.interstitial_admob_recent),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    super.onAdLoaded(ad)

                    interstitialAd = ad
                    // The callback is attached before any show() call, so the dismissal and
                    // failure paths below apply to every display of this ad.
                    interstitialAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {

                                if (MyApplication.getAppOpenManager() != null) {
                                    MyApplication.getAppOpenManager().setDisplayAd(true)
                                }

                                // A dismissal closes the screen only when the ad was opened from
                                // doOnBack. The empty-list result check is repeated here because
                                // finish() is called from this callback instead of from doOnBack.
                                if (isBackPressed) {
                                    if (myList.isEmpty()) {
                                        setResult(RESULT_OK)
                                    }
                                    finish()
                                }
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // The failed ad is dropped and ends as on dismissal: a back press
                                // still closes the screen.
                                interstitialAd = null
                                onAdDismissedFullScreenContent()
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad appears, so a later back press
                                // finishes without trying to show it again.
                                interstitialAd = null
                            }
                        }
                }
            })
    }

}
