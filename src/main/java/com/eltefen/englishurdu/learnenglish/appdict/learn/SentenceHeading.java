/*
 * Lists sentence categories and opens SentenceData for the tapped one. On first use, a background
 * AsyncTask copies the sentence database to the phone and then fills the list; if the database is
 * already there, the list is filled at once. A tap stores its title and position in fields. If an
 * interstitial is loaded, the tap shows it, and SentenceData opens when the ad is dismissed or
 * fails to show; otherwise SentenceData opens directly. Ads load only while the "udRemoveAds"
 * preference is false, and each dismissal preloads the next ad.
 */
package com.eltefen.englishurdu.learnenglish.appdict.learn;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterSentenceHeading;
import com.eltefen.englishurdu.learnenglish.appdict.db.DataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelSentences;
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

public class SentenceHeading extends BaseActivity implements View.OnClickListener, AdapterSentenceHeading.ListenerSentenceHeading {

    private Context context;
    private AppCompatImageView imgBack;
    private AdapterSentenceHeading adapterSentenceHeading;
    private RecyclerView rvHeadings;
    private List<ModelSentences> listHeadings = new ArrayList<>();
     private InterstitialAd interstitialAd;
    private String title;
    /**
     * Defaults to 0. It is sent to SentenceData as a string under CATEGORY_TYPE.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sentence_heading);
        context = this;
        // With the flag missing, the default is false, so ads load.
        if (!PreferenceHelper.getInstance().getBoolean(context, "udRemoveAds",false)) {
            loadInterstitialAdmob();
        }
        // initData comes first because initUI binds adapterSentenceHeading to the RecyclerView.
        initData();
        initUI();

        // Runs last so the adapter is already bound when rows arrive, whether now or after the
        // copy.
        copyDatabaseToPhone();
    }

    private void initUI() {
        imgBack = findViewById(R.id.img_sentence_heading_back);
        rvHeadings = findViewById(R.id.rv_sentence_heading);
        rvHeadings.setLayoutManager(new LinearLayoutManager(context));
        rvHeadings.setHasFixedSize(true);
        rvHeadings.setAdapter(adapterSentenceHeading);

        imgBack.setOnClickListener(this);
    }

    private void initData() {
        listHeadings = new ArrayList<>();
        adapterSentenceHeading = new AdapterSentenceHeading(context, (ArrayList<ModelSentences>) listHeadings);
        adapterSentenceHeading.setOnItemCLickListener(this);
    }

    private void populateData() {
        listHeadings.addAll(DictionaryLocalDataSource.getInstance(context).loadSentenceHeadings(context));
        adapterSentenceHeading.setListHeadings(listHeadings);
        adapterSentenceHeading.notifyDataSetChanged();
    }

    private void copyDatabaseToPhone() {
        DictionaryLocalDataSource dataSource = DictionaryLocalDataSource.getInstance(context);
        CopyLearningDataBaseTask task = new CopyLearningDataBaseTask(dataSource);
        // If the database is missing, it is copied off the main thread and onPostExecute fills the
        // list. If present, the list is filled right away.
        if (!dataSource.checkSentenceDB(context)) {
            task.execute("sentence");
        } else
            populateData();
    }

    public void loadInterstitialAdmob() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous: interstitialAd stays null until onAdLoaded, so taps before then
        // open SentenceData with no ad.
        InterstitialAd.load(context, getString(R.string.interstitial_admob_sentence), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAdLoad) {
                super.onAdLoaded(interstitialAdLoad);
                 interstitialAd = interstitialAdLoad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Turns app-open ads back on after showAd turned them off for the
                        // interstitial.
                        if (MyApplication.getAppOpenManager() != null)
                            MyApplication.getAppOpenManager().setDisplayAd(true);
                        // Preloads the next ad, since the field was cleared when this one showed.
                        loadInterstitialAdmob();
                        // getMyIntent reads the title and position stored by the tap that showed
                        // the ad.
                        startActivity(getMyIntent());
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The failed ad is dropped and SentenceData opens as on dismissal.
                        interstitialAd = null;
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                         // Cleared once shown so the same ad is never shown twice; taps before the
                         // reload finishes go straight to SentenceData.
                         interstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_sentence_heading_back) {
            finish();
        }
    }

    /**
     * Returns the title stored by the last tap, or null before any tap; getMyIntent reads it too.
     */
    public String getTitleM() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onItemClick(int position, String title) {
        setTitle(title);
        setPosition(position);

        // A null title does nothing, so neither the ad nor SentenceData opens.
        if (getTitleM() != null)
            showAd(interstitialAd);

    }

    private Intent getMyIntent() {
        Intent intent = new Intent(context, SentenceData.class);
        intent.putExtra("CATEGORY_TYPE", String.valueOf(getPosition()));
        intent.putExtra("SENTENCE_HEADING", getTitleM());
        return intent;
    }

    /**
     * The parameter hides the field of the same name; the caller passes that field.
     */
    private void showAd(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            // Stops app-open ads while the interstitial is on screen; the dismissal callback turns
            // them back on.
            if (MyApplication.getAppOpenManager() != null)
                MyApplication.getAppOpenManager().setDisplayAd(false);
            interstitialAd.show(this);
        } else {
            startActivity(getMyIntent());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies the sentence database off the main thread, then fills the list in onPostExecute on
     * the main thread.
     */
    private class CopyLearningDataBaseTask extends AsyncTask<String, Void, Void> {
        DictionaryLocalDataSource dataSource;

        public CopyLearningDataBaseTask(DictionaryLocalDataSource dataSource) {
            this.dataSource = dataSource;
        }

        /**
         * The callback only logs a copy; it does not trigger the list fill.
         */
        DataSource.OnCopiedCallback callBack = new DataSource.OnCopiedCallback() {
            @Override
            public void isCopied(boolean isCopied) {
                if (isCopied) {
                    Log.d("learning_db", "database sentence copied");
                }
            }
        };

        @Override
        protected Void doInBackground(String... strings) {
            // Uses the outer activity's context field.
            dataSource.copySentenceDBToPhone(context, callBack);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The list is filled whatever the copy reported, so a failed copy still leads to a
            // load attempt.
            populateData();
        }
    }
}
