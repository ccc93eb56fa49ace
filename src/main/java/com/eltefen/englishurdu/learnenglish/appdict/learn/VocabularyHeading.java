/*
 * Shows vocabulary category headings from the local dictionary data source in a two-column grid,
 * and opens VocabularyData for the heading the user taps. If the "udRemoveAds" preference is not
 * set, an interstitial ad is loaded when the screen is created and shown before navigating. While
 * an ad is loaded, navigation waits for it to be dismissed or to fail; otherwise the data screen
 * opens at once. The tapped title and id are kept in fields so that the ad callback can build the
 * same intent later.
 */
package com.eltefen.englishurdu.learnenglish.appdict.learn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterVocabularyHeading;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVocabulary;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity;
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyApplication;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class VocabularyHeading extends BaseActivity implements View.OnClickListener, AdapterVocabularyHeading.ListenerVocabularyHeading {
    private AppCompatImageView imgBack;
    private RecyclerView rvHeading;
    private AdapterVocabularyHeading adapterVocabularyHeading;
    private List<ModelVocabulary> listLearning;
    private Context context;
    private InterstitialAd mInterstitialAdAdmob;
    private String title;
    private int type;
    ProgressBar progressBar;
    TextView txtProgressWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary_heading);
        // The activity's context is stored first because the ad loader, the adapter and the data
        // source all receive it.
        context = VocabularyHeading.this;

        if (!PreferenceHelper.getInstance().getBoolean(context,"udRemoveAds", false)) {
            loadInterstitialAdmob();
        }

        // initData must run before initUI, because initUI attaches the adapter that initData
        // creates; attaching a null adapter would leave the grid empty.
        initData();

        initUI();

        // Runs last, so the adapter and the RecyclerView are both ready when the rows are filled
        // in.
        populateData();
    }

    private void initUI() {
        imgBack = findViewById(R.id.img_vocabulary_heading_back);
        progressBar = findViewById(R.id.pb_vocabulary_heading);
        txtProgressWait = findViewById(R.id.tv_vocabulary_heading_pbtxt);
        rvHeading = findViewById(R.id.rv_vocabulary_heading);
        rvHeading.setLayoutManager(new GridLayoutManager(context, 2));
        rvHeading.setHasFixedSize(true);
        rvHeading.setAdapter(adapterVocabularyHeading);

        imgBack.setOnClickListener(this);
    }

    private void initData() {
        listLearning = new ArrayList<>();
        // The adapter is given the same list instance that populateData later fills.
        adapterVocabularyHeading = new AdapterVocabularyHeading(context, listLearning);
        adapterVocabularyHeading.setOnItemCLickListener(this);
    }

    private void populateData() {
        try {
            // Rows are added to the existing list rather than replacing it, so the adapter keeps
            // its reference to the list. A failure in the data source only logs, and the grid
            // stays empty.
            listLearning.addAll(DictionaryLocalDataSource.getInstance(context).loadVocabularyHeadings(context));
            adapterVocabularyHeading.setHeaderData(listLearning);
            adapterVocabularyHeading.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_vocabulary_heading_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(String title, int id) {
        // The tap is stored in fields rather than passed along, because the ad dismissal callback
        // builds the intent later and reads these values.
        this.title = title;
        this.type = id;
        showAd();
    }

    private void showAd() {
        // A non-null field means an ad is loaded and has not been shown yet. Showing it defers
        // navigation to the full-screen callbacks; if no ad is loaded, the data screen opens
        // directly.
        if (mInterstitialAdAdmob != null) {
            // Turns off the app-open ad while the interstitial is on screen; the dismissal handler
            // turns it back on.
            if(MyApplication.getAppOpenManager() != null)  MyApplication.getAppOpenManager().setDisplayAd(false);
            mInterstitialAdAdmob.show(VocabularyHeading.this);
        } else {
            startActivity(getMyIntent());
        }
    }

    private Intent getMyIntent(){
        Intent intent=new Intent(context,VocabularyData.class);
        intent.putExtra("CATEGORY_TITLE",title);
        intent.putExtra("CATEGORY_TYPE",type);
        return intent;
    }

    public void loadInterstitialAdmob() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads asynchronously. Until onAdLoaded runs, mInterstitialAdAdmob stays null, and taps
        // navigate without an ad.
        InterstitialAd.load(context, context.getString(R.string.interstitial_admob_learn), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // From here on, a tap goes through showAd's ad path.
                mInterstitialAdAdmob = interstitialAd;
                mInterstitialAdAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if(MyApplication.getAppOpenManager() != null) { MyApplication.getAppOpenManager().setDisplayAd(true); }
                        // The user reaches the data screen only after closing the ad, using the
                        // title and type saved by the last tap.
                        startActivity(getMyIntent());
                        // Loads a fresh ad, because the field was cleared when this one was shown.
                        loadInterstitialAdmob();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The failed ad is dropped and VocabularyData opens as on dismissal.
                        mInterstitialAdAdmob = null;
                        // Reusing the dismissal handler also re-enables the app-open ad and starts
                        // loading a replacement.
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the field as soon as the ad shows means each loaded ad is shown
                        // at most once.
                        mInterstitialAdAdmob = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The field stays null after a failed load, so later taps open the data screen
                // without an ad, and no retry is made here.
                super.onAdFailedToLoad(loadAdError);
            }
        });
    }
}
