// Stand-in for Google Mobile Ads' interstitial InterstitialAd: load() hands a new ad to the
// callback on the main Looper; show() reports shown and then dismissed (see StandInAd).
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandInAd;

public class InterstitialAd extends StandInAd {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        final LoadAdError error = loadError(adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onAdFailedToLoad(error);
                } else {
                    callback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }
}
