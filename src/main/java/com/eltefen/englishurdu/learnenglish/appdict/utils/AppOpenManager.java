/*
 * Loads an app-open ad and shows it when the whole app returns to the foreground. The constructor
 * registers for per-activity callbacks, which keep currentActivity on the latest started or
 * resumed activity, and for process lifecycle events, whose ON_START calls showAdIfAvailable. An
 * ad is shown only if it loaded under four hours ago and no ad is already on screen; otherwise a
 * new load is requested. After an ad is dismissed or fails to show, it is dropped, another is
 * fetched, and the resume listener is told once and then cleared.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.eltefen.englishurdu.learnenglish.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Loads and shows App Open ads when the app comes to the foreground.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Static, and reassigned from the ap_open_add string each time a manager is constructed.
     */
    private static String AD_UNIT_ID;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final Application myApplication;
    private ResumeAdListener resumeAdListener;

    /**
     * Milliseconds timestamp of the last successful load; zero until the first ad arrives.
     */
    private long loadTime = 0;
    private Activity currentActivity;
    /**
     * Turned off through setDisplayAd to stop showing on foreground; loading is unaffected.
     */
    private boolean isShowAd = true;
    /**
     * Static, so it is shared by all instances; set only once an ad is actually on screen and
     * cleared when it is dismissed.
     */
    private static boolean isShowingAd = false;


    public AppOpenManager(Application myApplication) {
        Log.d(LOG_TAG,"AppOpenManager");
        AD_UNIT_ID = myApplication.getResources().getString(R.string.ap_open_add);
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void fetchAd(){

        // Skips the request while a fresh ad is held, so repeated calls don't load twice.
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback(){
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(appOpenAd);
                // Keeping the load time starts the four-hour freshness window checked by
                // isAdAvailable.
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(LOG_TAG,"onAppOpenAdFailedToLoad");
            }
        };

        AdRequest request = getAdRequest();

        AppOpenAd.load(
                myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }


    public void showAdIfAvailable() {

        // The showing flag stops a second ad from opening over one that is already up.
        if (!isShowingAd && isAdAvailable()) {

            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(LOG_TAG,"onAdDismissedFullScreenContent");

                            // The used ad is cleared before fetchAd so that fetchAd's availability
                            // check doesn't return early.
                            appOpenAd = null;
                            isShowingAd = false;

                            fetchAd();

                            if(resumeAdListener != null) {
                                resumeAdListener.onAdClosed();
                            }

                            // The listener is one-shot: it must be set again with setAdListener
                            // for the next ad.
                            resumeAdListener = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                            Log.d(LOG_TAG,"onAdFailedToShowFullScreenContent");

                            // The ad that failed is dropped and a replacement is requested.
                            appOpenAd = null;
                            fetchAd();

                            if(resumeAdListener != null) {
                                resumeAdListener.onAdClosed();
                            }
                            resumeAdListener = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(LOG_TAG,"onAdShowedFullScreenContent");
                            isShowingAd = true;
                        }
                    };
            // The callback is attached before show so that the dismiss and fail events reach it.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        }
        else{
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }


    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Compares elapsed milliseconds with the hour count times 3,600,000; with 4 hours the limit is
     * 14,400,000 ms, so an ad loaded 5 hours ago (18,000,000 ms) counts as stale.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(LOG_TAG,"onActivityStarted");

        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, even if it was not the current one.
        currentActivity = null;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d(LOG_TAG,"onStart");

        if (isShowAd) {
            showAdIfAvailable();
        }
    }

    public void  setAdListener(ResumeAdListener adListener) {
        this.resumeAdListener = adListener;
    }

    public void setDisplayAd(boolean displayAd){
        this.isShowAd = displayAd;
    }

    public boolean isShowingAd(){
        return isShowingAd;
    }

}
