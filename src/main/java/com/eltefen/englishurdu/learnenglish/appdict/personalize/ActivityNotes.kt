/*
 * Shows the user's saved notes, read from a file in the app's files directory, as a list. Tapping
 * a note opens it in a dialog where it can be viewed, edited and saved, or shared. A long press
 * puts the list in a selection mode for deleting several notes at once. The adapter reports taps
 * and selection changes back through onItemClick and onSelection, and the activity mirrors them in
 * the toolbar title, the select-all checkbox and the delete icon. Unless the udRemoveAds
 * preference is set, a banner ad and an interstitial ad are loaded. The interstitial can be shown
 * after saving an edit or on leaving; when it is shown on leaving, the screen finishes only once
 * the ad is dismissed.
 */
package com.eltefen.englishurdu.learnenglish.appdict.personalize

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterNotes
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource
import com.eltefen.englishurdu.learnenglish.appdict.db.Text
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.SelectionListener
import com.eltefen.englishurdu.learnenglish.appdict.model.NoteModel
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyApplication
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.ArrayList
import java.util.Locale

class ActivityNotes : BaseActivity(), View.OnClickListener, SelectionListener {

    /**
     * Created only when at least one note exists. Code that reads it relies on the selection UI,
     * which only the adapter can turn on.
     */
    lateinit var adapter: AdapterNotes

    private lateinit var cbSel: AppCompatCheckBox
    private lateinit var tvSelect: TextView
    private lateinit var tvNoNotes: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var imgDelete: AppCompatImageView
    private lateinit var adView : AdView

    /**
     * Holds a loaded interstitial that is ready to show. It is cleared once the ad is shown or
     * fails to show, so a non-null value means it can still be shown.
     */
    var interstitialAd : InterstitialAd? = null
    lateinit var context: Context
    lateinit var myList: ArrayList<NoteModel>
    /**
     * Set when the user leaves the screen. The dismissal callback reads it to decide between
     * finishing and loading another ad.
     */
    var isBackPressed = false
    /**
     * Set after an edited note is saved. Together with an empty list, it decides whether RESULT_OK
     * is returned to the caller.
     */
    var hasAltered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_notes)

        context = this
        initUi()
        // The preference defaults to false, so ads load unless the flag has been stored as true.
        if (!PreferenceHelper.getInstance().getBoolean(context,"udRemoveAds",false)) {
            loadBannerAdMob()
            loadInterstitialAdMob()
        }
        setClickListeners()

        // Reads from the same "note" path that deleteNote later writes to.
        myList = DictionaryLocalDataSource.getInstance(context).getNotes(
            "${context.filesDir.absolutePath}/note"
        )
        // With no notes, only the message is shown and no adapter is created.
        if (myList.isEmpty()){
            tvNoNotes.visibility = View.VISIBLE
        }else{
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.setHasFixedSize(true)
            adapter = AdapterNotes(myList,this)
            recyclerView.adapter = adapter
        }
    }

    private fun initUi(){
        toolbar = findViewById(R.id.toolbarNotes)
        cbSel = findViewById(R.id.cbSel)
        tvSelect = findViewById(R.id.tvSelect)
        tvNoNotes = findViewById(R.id.tvNoNotes)
        imgDelete = findViewById(R.id.imgDelete)
        adView = findViewById(R.id.adViewBanner)
    }

    private fun setClickListeners(){
        imgDelete.setOnClickListener(this)
        cbSel.setOnClickListener(this)
        toolbar.setNavigationOnClickListener {
            doOnBack()
        }
    }

    override fun onClick(v: View?) {
        if (v != null){
            when(v.id){
                R.id.imgDelete ->{
                    if (adapter.selectedItems.isNotEmpty()){
                        AlertDialog.Builder(context).apply {
                            setTitle("Delete items")
                            setMessage("Do you really want to delete?")
                            setPositiveButton(android.R.string.yes){ dialog,_ ->
                                dialog.dismiss()
                                // For each selected word, this removes the first note in myList
                                // with that word. The break matters because removing an item
                                // shifts later indexes. For example, with selected [a, c] and list
                                // [a, b, c], removing a leaves [b, c], and the next pass removes
                                // c, leaving [b].
                                for (i in 0 until adapter.selectedItems.size){
                                    for(j in 0 until myList.size){
                                        if (adapter.selectedItems[i] == myList[j].word){
                                            myList.remove(myList[j])
                                            break
                                        }
                                    }
                                }
                                // When every note is gone, the list is hidden and the no-notes
                                // message is shown instead.
                                if (myList.isEmpty()){
                                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                                    findViewById<TextView>(R.id.tvNoNotes).visibility = View.VISIBLE
                                }

                                // The deletion is persisted before selectedItems is cleared below,
                                // because the same list is passed here.
                                DictionaryLocalDataSource.getInstance(this@ActivityNotes).deleteNote(
                                    "${this@ActivityNotes.filesDir.absolutePath}/note",
                                    adapter.selectedItems
                                )
                                // Leaves selection mode and restores the plain toolbar, matching
                                // what doOnBack does.
                                adapter.selectAll = false
                                adapter.isLong = false
                                tvSelect.visibility = View.GONE
                                imgDelete.visibility = View.GONE
                                cbSel.visibility = View.GONE
                                toolbar.title = "Notes"

                                adapter.selectedItems.clear()
                                // A full refresh is used because several rows at any positions may
                                // have been removed.
                                adapter.notifyDataSetChanged()
                            }
                            setNegativeButton(android.R.string.no){dialog,_ ->
                                dialog.dismiss()
                            }
                            show()
                        }
                    }
                }

                R.id.cbSel -> {
                    if (cbSel.isChecked){
                        // selectionProcess is passed the negation of the adapter's current
                        // selectAll flag. In this branch, its return value is shown as the
                        // selected count. The delete icon is fully opaque when enabled and dimmed
                        // to 0.3 alpha when disabled.
                        val selectedItems = adapter.selectionProcess(!adapter.selectAll)
                        toolbar.title = "$selectedItems selected"
                        imgDelete.isEnabled = true
                        imgDelete.alpha = 1.0f
                    }else{
                        imgDelete.isEnabled = false
                        imgDelete.alpha = 0.3f
                        toolbar.title = "0 selected"
                        // The return value is ignored here, since the title is already set to
                        // zero.
                        adapter.selectionProcess(!adapter.selectAll)
                    }
                }
            }
        }
    }

    /**
     * Handles three cases. A value of -1 means selection mode has just started: the controls
     * appear, zero items are selected, delete is disabled, and the method returns before touching
     * the checkbox. A value of 0 disables delete, and any other count enables it. For example,
     * items=3 ends with the title "3 selected" and the checkbox following adapter.selectAll.
     */
    override fun onSelection(items: Int) {
        when(items){
            -1 -> {
                tvSelect.visibility = View.VISIBLE
                imgDelete.visibility = View.VISIBLE
                cbSel.visibility = View.VISIBLE
                toolbar.title = "0 selected"

                imgDelete.isEnabled = false
                imgDelete.alpha = 0.3f
                return
            }
            0 ->{
                imgDelete.isEnabled = false
                imgDelete.alpha = 0.3f
            }
            else -> {
                imgDelete.isEnabled = true
                imgDelete.alpha = 1.0f
            }
        }
        cbSel.isChecked = adapter.selectAll
        toolbar.title = "$items selected"
    }

    /**
     * Opens the note at pos read-only. While isEdit is true, the options icon opens a menu.
     * Choosing edit sets isEdit to false, and from then on the same icon saves the note.
     */
    override fun onItemClick(pos: Int) {
        val row = myList[pos]

        var isEdit = true
        val alertDialog = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.dialog_note, null)
        alertDialog.setView(view)
        val etNote = view.findViewById<EditText>(R.id.etNote)
        val tvNoteTitle = view.findViewById<TextView>(R.id.tvNoteTitle)
        val tvNoteOpt = view.findViewById<AppCompatImageView>(R.id.tvNoteOpt)
        tvNoteTitle.text = "Note"
        etNote.isEnabled = false
        etNote.setText(row.meaning)
        tvNoteTitle.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(context, R.drawable.ic_arrow_left_new_28),
            null, null, null
        )
        tvNoteOpt.setImageDrawable(
            AppCompatResources.getDrawable(context, R.drawable.ic_more_vert_new_28)
        )

        val noteDialog = alertDialog.create()
        // Touching outside does not close the dialog. It closes only through the title's left
        // drawable or a successful save.
        noteDialog.setCanceledOnTouchOutside(false)
        noteDialog.show()

        val displayRectangle = Rect()
        noteDialog.window?.also { window ->
            val layoutParams = window.attributes
            window.setBackgroundDrawable(null)
            window.decorView.getWindowVisibleDisplayFrame(displayRectangle)
            // The size is applied after show(), when the window exists. The width is 90% of the
            // visible frame, so a 1080 px frame gives 972 px.
            layoutParams.width = (displayRectangle.width() * 0.9f).toInt()
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }

        val location = IntArray(2)
        // The title's screen position is read after layout. Until then, location stays at 0,0.
        tvNoteTitle.post {
            tvNoteTitle.getLocationOnScreen(location)
        }
        // A touch on the title's left drawable closes the dialog
        tvNoteTitle.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Turns the raw touch into an offset from the title's left edge. A touch within
                // the left drawable's width closes the dialog, discarding any unsaved edit. Every
                // touch is consumed by returning true.
                val clickX = event.rawX - location[0]
                val drawableLeft = tvNoteTitle.compoundDrawables[0]
                if (clickX <= drawableLeft.bounds.width()){
                    noteDialog.dismiss()
                }
            }
            true
        }

        tvNoteOpt.setOnClickListener { v ->
            if (isEdit){
                val propertyMenu = PopupMenu(context, v)
                propertyMenu.menuInflater.inflate(R.menu.menu_note, propertyMenu.menu)
                // The menu's third entry is hidden in this dialog.
                propertyMenu.menu.getItem(2).isVisible = false
                propertyMenu.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.edit -> {
                            etNote.isEnabled = true
                            etNote.requestFocus()
                            if (etNote.text.isNotEmpty()){
                                // Moves the cursor to the end of the existing text.
                                etNote.setSelection(etNote.text.toString().length)
                            }
                            isEdit = false
                            tvNoteTitle.text = "Edit Note"
                            tvNoteTitle.setCompoundDrawablesWithIntrinsicBounds(
                                AppCompatResources.getDrawable(context, R.drawable.ic_close_grey_new_16),
                                null, null, null
                            )
                            tvNoteOpt.setImageDrawable(
                                AppCompatResources.getDrawable(context, R.drawable.ic_done_new_19)
                            )

                            val inputMethodManager =
                                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
                            inputMethodManager?.showSoftInput(etNote,InputMethodManager.SHOW_IMPLICIT)
                        }

                        R.id.share -> {
                            // Shares the current editor text, which may not be saved yet, after
                            // the word in upper case. Empty text only shows a toast.
                            if (!TextUtils.isEmpty(etNote.text)){
                                val txt = "Text shared from (English Urdu Dictionary)\n\n${row.word.uppercase(Locale.getDefault())}\n${etNote.text} " +
                                        "\n\nView more" +
                                        "\nhttps://play.google.com/store/apps/details?id=com.eltefen.englishurdu.learnenglish"
                                val sendIntent: Intent = Intent().apply {
                                    action = Intent.ACTION_SEND
                                    putExtra(Intent.EXTRA_SUBJECT, "English Urdu Dictionary")
                                    putExtra(Intent.EXTRA_TEXT, txt)
                                    type = "text/plain"
                                }
                                startActivity(Intent.createChooser(sendIntent, "Sharing Option"))
                            }else{
                                Toast.makeText(context,"Empty",Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    true
                }
                val menuHelper = MenuPopupHelper(context, propertyMenu.menu as MenuBuilder, v)
                menuHelper.setForceShowIcon(true)
                menuHelper.show()
            }else{
                // Empty text is rejected and the dialog stays open. Text that is unchanged is not
                // written, but the dialog still closes and the interstitial may show.
                if (!TextUtils.isEmpty(etNote.text.toString())) {
                    if (etNote.text.toString() != row.meaning){
                        DictionaryLocalDataSource.getInstance(context).saveNote(context,row.word,etNote.text.toString())
                        // Replaces the note at the same index and refreshes only that row.
                        myList.removeAt(pos)
                        myList.add(pos,NoteModel(row.word,etNote.text.toString()))
                        adapter.notifyItemChanged(pos)
                        hasAltered = true
                    }
                    if (interstitialAd != null) {
                        // App-open ads are turned off while the interstitial is up. The dismissal
                        // callback turns them back on.
                        MyApplication.getAppOpenManager()?.setDisplayAd(false)
                        interstitialAd?.show(this@ActivityNotes)
                    }
                    noteDialog.dismiss()
                }else{
                    Toast.makeText(context,"Empty note",Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The body is empty, so a tap reported with a Text does nothing on this screen.
     */
    override fun onItemClick(row: Text) {
    }

    /**
     * Back works in two stages. While selection mode is visible, it only leaves that mode and
     * clears the selection. Otherwise it leaves the screen.
     */
    private fun doOnBack(){
        if (tvSelect.visibility == View.VISIBLE){
            tvSelect.visibility = View.GONE
            imgDelete.visibility = View.GONE
            cbSel.visibility = View.GONE
            cbSel.isChecked = false
            adapter.isLong = false
            toolbar.title = "Notes"
            if (adapter.selectedItems.isNotEmpty()) adapter.selectedItems.clear()
            adapter.notifyDataSetChanged()
        }else{
            // If an ad is ready, finishing is deferred to the dismissal callback, which checks
            // isBackPressed.
            isBackPressed = true
            if (interstitialAd != null) {
                MyApplication.getAppOpenManager()?.setDisplayAd(false)
                interstitialAd?.show(this)
            } else {
                // RESULT_OK is set when no notes remain or an edit was saved. Otherwise the
                // activity finishes without setting a result here.
                if (myList.isEmpty() || hasAltered) setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        doOnBack()
    }

    private fun loadBannerAdMob(){
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Loads an interstitial and keeps it in interstitialAd. The shown callback clears the
     * reference so the same ad is not shown twice. On dismissal, app-open ads are turned back on,
     * and then either the screen finishes if leaving was requested, or a new ad is loaded for the
     * next save.
     */
    fun loadInterstitialAdMob() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            context,
            getString(R.string.interstitial_admob_notes),
            adRequest,
            object : InterstitialAdLoadCallback() {

                override fun onAdLoaded(interstitialad: InterstitialAd) {
                    super.onAdLoaded(interstitialad)
                    interstitialAd = interstitialad
                    interstitialAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // The failed ad is dropped and ends as on dismissal: a back press
                                // still closes the screen.
                                interstitialAd = null
                                onAdDismissedFullScreenContent()
                            }

                            override fun onAdDismissedFullScreenContent() {
                                MyApplication.getAppOpenManager()?.setDisplayAd(true)
                                if (isBackPressed){
                                    // This is the same result rule as doOnBack, applied here
                                    // because finishing was deferred until the ad closed.
                                    if (myList.isEmpty() || hasAltered) setResult(RESULT_OK)
                                    finish()
                                }else loadInterstitialAdMob()
                            }

                            override fun onAdShowedFullScreenContent() {
                                interstitialAd = null
                            }
                        }
                }

            })
    }

}
