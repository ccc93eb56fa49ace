// Stand-in helper for Google Mobile Ads (no class of the real SDK): the base of the full-screen
// stand-ins (InterstitialAd, AppOpenAd) and the load plumbing that all ad stand-ins share.
// Loads are answered on the main Looper: they fail only when no ad unit id is given. A shown ad
// reports "showed" and then "dismissed" at once; showing it a second time fails.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class StandInAd {

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected StandInAd() {
    }

    /** Runs the given work later on the main thread, as the SDK delivers its callbacks. */
    protected static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** The error a load with this ad unit id ends in, or null when the load succeeds. */
    protected static LoadAdError loadError(String adUnitId) {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new LoadAdError(1, "Invalid request: no ad unit id");
        }
        return null;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void show(final Activity activity) {
        post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (shown || activity == null) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(0,
                                shown ? "The ad has already been shown" : "No activity to show the ad in"));
                    }
                    return;
                }
                shown = true;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
