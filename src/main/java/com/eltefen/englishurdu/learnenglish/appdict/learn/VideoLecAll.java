/*
 * Shows a two-column grid of video lectures taken from the "VideoLecAll" intent extra. A tap first
 * checks the network, then stores the video id and either shows a loaded interstitial or opens the
 * YouTube player directly. When the ad is dismissed or fails to show, the player opens with the
 * stored id under "url", and the next ad is preloaded. Ads load only while the "udRemoveAds"
 * preference is false.
 */
package com.eltefen.englishurdu.learnenglish.appdict.learn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterVideoLecAll;
import com.eltefen.englishurdu.learnenglish.appdict.player.ActivityYoutubePlayer;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity;
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyApplication;
import com.eltefen.englishurdu.learnenglish.appdict.utils.NetworkUtil;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;

public class VideoLecAll extends BaseActivity implements View.OnClickListener, AdapterVideoLecAll.ListenerVideoLecAll {
    private Context context;
    private InterstitialAd interstitialAd;
    private AppCompatImageView imgBack;
    private RecyclerView rvVids;
    private AdapterVideoLecAll adapterVideoLecAll;
    /**
     * Set on every tap and read later by getMyIntent, so the most recent tap decides which video
     * opens after the ad.
     */
    private String vidId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_lec_all);
        context = this;

        if (!PreferenceHelper.getInstance().getBoolean(context, "udRemoveAds", false)) {
            loadInterstitialAdmob();
        }
        // Unlike the sentence screens, initUI runs first here, because initData sets the adapter
        // on rvVids, which initUI finds.
        initUI();
        initData();
    }

    private void initUI() {
        imgBack = findViewById(R.id.img_videolec_all_back);
        rvVids = findViewById(R.id.rv_videolec_all);
        rvVids.setLayoutManager(new GridLayoutManager(context, 2));
        rvVids.setHasFixedSize(true);
        imgBack.setOnClickListener(this);
    }

    private void initData() {
        // Raw-typed list from the serializable extra; if the extra is missing, null reaches the
        // adapter.
        List listVideos = (List) getIntent().getSerializableExtra("VideoLecAll");
        adapterVideoLecAll = new AdapterVideoLecAll(context, listVideos);
        adapterVideoLecAll.setOnItemCLickListener(this);
        rvVids.setAdapter(adapterVideoLecAll);
    }

    public void loadInterstitialAdmob() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Asynchronous: until onAdLoaded runs, interstitialAd is null and taps open the player
        // without an ad.
        InterstitialAd.load(context, getString(R.string.interstitial_admob_learn), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAdLoad) {
                super.onAdLoaded(interstitialAdLoad);
                interstitialAd = interstitialAdLoad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (MyApplication.getAppOpenManager() != null)
                            MyApplication.getAppOpenManager().setDisplayAd(true);
                        // Preloads a fresh ad because the shown one was cleared.
                        loadInterstitialAdmob();
                        // getMyIntent uses the vidId stored at tap time.
                        startActivity(getMyIntent());
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The failed ad is dropped and the player opens as on dismissal.
                        interstitialAd = null;
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared once shown so one ad is never shown twice.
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_videolec_all_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(String vidId) {
        this.vidId = vidId;
        // When offline, only a toast appears, but vidId has already been replaced by this tap.
        if (NetworkUtil.isConnected(context)) {
            showAd();
        } else {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAd() {
        if (interstitialAd != null) {
            if (MyApplication.getAppOpenManager() != null)
                MyApplication.getAppOpenManager().setDisplayAd(false);
            interstitialAd.show(this);
        } else {
            startActivity(getMyIntent());
        }

    }

    private Intent getMyIntent() {
        Intent intent = new Intent(context, ActivityYoutubePlayer.class);
        // The player reads the video id under the key "url".
        intent.putExtra("url", vidId);
        return intent;
    }
}
