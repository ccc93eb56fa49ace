/*
 * Lists headings from the Morea string array and, on a tap, opens MoreData with the tapped
 * position and title, showing an interstitial ad first when one is ready. onCreate starts loading
 * an ad unless the udRemoveAds preference is true, then builds the list. A tap stores the title
 * and position in fields that myIntent reads later, so they must be set before the ad shows or the
 * activity starts. Dismissing the ad, or a failure to show it, requests the next ad and starts
 * MoreData. The app-open ad flag is turned off while the interstitial shows and turned back on
 * afterwards.
 */
package com.eltefen.englishurdu.learnenglish.appdict.learn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterMoreHeading
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyApplication
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class MoreHeading : BaseActivity(),
    View.OnClickListener, AdapterMoreHeading.ListenerSentenceHeading {

    private lateinit var adapterMoreHeading: AdapterMoreHeading
    private lateinit var mContext:Context
    private lateinit var imgBack:AppCompatImageView
    private lateinit var rvHeadings:RecyclerView
    /**
     * Lateinit: reading it before the first tap throws UninitializedPropertyAccessException.
     */
    private lateinit var title: String
    private var position = 0
    /**
     * Holds a loaded ad until it is shown; it is cleared once shown or if showing fails, so each
     * loaded ad is shown at most once.
     */
    var interstitialAd: InterstitialAd?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_heading)
        mContext=this
        // The default is false, so ads load unless the preference has been set to true.
        val removeAd =  PreferenceHelper.getInstance().getBoolean(mContext, "udRemoveAds", false)
        if (!removeAd) {
            loadInterstitialAdmob()
        }
        initUI()
        populateData()
    }

    private fun initUI() {
        imgBack=findViewById(R.id.img_sentence_heading_back)
        rvHeadings=findViewById(R.id.rv_sentence_heading)
        rvHeadings.layoutManager= LinearLayoutManager(mContext)
        rvHeadings.setHasFixedSize(true)
        imgBack.setOnClickListener(this)
    }

    private fun populateData() {
        val arrayOfHeadings=mContext.resources.getStringArray(R.array.Morea)
        val listHeading:MutableList<String> = arrayOfHeadings.toMutableList()
        adapterMoreHeading= AdapterMoreHeading(mContext,listHeading)
        adapterMoreHeading.setOnItemCLickListener(this)
        rvHeadings.adapter=adapterMoreHeading
    }

    fun loadInterstitialAdmob() {
        val adMobID = getString(R.string.interstitial_admob_sentence)
        val adRequest = AdRequest.Builder().build()
        // Loading is asynchronous; interstitialAd stays null until onAdLoaded runs, so taps before
        // then open MoreData directly.
        InterstitialAd.load(this, adMobID, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAdn: InterstitialAd) {
                super.onAdLoaded(interstitialAdn)
                interstitialAd = interstitialAdn
                if (interstitialAd != null) {
                    interstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            if (MyApplication.getAppOpenManager() != null) {
                                // Re-enables the app-open ads that showAd disabled before showing
                                // this interstitial.
                                MyApplication.getAppOpenManager().setDisplayAd(true)
                            }
                            // Starts loading a fresh ad for the next tap, since the current one
                            // has been used.
                            loadInterstitialAdmob()

                            // myIntent is built at this moment, so it carries the title and
                            // position from the latest tap.
                            startActivity(myIntent)

                        }

                        // If the ad fails to show, it is dropped and MoreData opens as on dismissal.
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            interstitialAd = null
                            onAdDismissedFullScreenContent()
                        }
                        override fun onAdShowedFullScreenContent() {
                            interstitialAd = null
                        }
                    }
                }
            }

            // interstitialAd keeps its earlier value, which is null on the first load, so later
            // taps skip the ad.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
            }
        })
    }

    override fun onClick(v: View) {
        if (v.id==R.id.img_sentence_heading_back)
        {
            finish()
        }
    }

    override fun onItemClick(position: Int, title: String?) {
        // Title and position are stored first because myIntent reads both when MoreData is
        // started, either here or in an ad callback.
        setTitle(title)
        setPosition(position)
        if (getTitleM()!=null)
            showAd(interstitialAd)
    }
    fun getTitleM(): String {
        return title
    }

    fun setTitle(title: String?) {
        // The !! throws a NullPointerException if the adapter reports a null title.
        this.title = title!!
    }

    fun getPosition(): Int {
        return position
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    /**
     * Computed on each read; position travels as a string, so position 3 becomes "3".
     */
    val myIntent: Intent
        get() {
            val myIntent =  Intent(this@MoreHeading, MoreData::class.java)
            myIntent.putExtra("CATEGORY_TYPE", position.toString())
            myIntent.putExtra("SENTENCE_HEADING", title)
            return myIntent
        }

    /**
     * With an ad, MoreData is started later from the ad's dismiss or failure callback; with no ad,
     * it starts at once.
     */
    private fun showAd(adInterstitial: InterstitialAd?) {
        if (adInterstitial != null) {

            if (MyApplication.getAppOpenManager() != null) {
                MyApplication.getAppOpenManager().setDisplayAd(false)
            }
            adInterstitial.show(this@MoreHeading)
        } else {
            startActivity(myIntent)
        }
    }
}
