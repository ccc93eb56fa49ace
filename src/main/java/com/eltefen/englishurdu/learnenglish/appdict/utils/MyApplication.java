/*
 * Installs MultiDex before other classes load, then initializes Mobile Ads only when the device is
 * online at launch. It creates the app-open ad manager only for users without the ad-free flag.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {
    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();

        if (NetworkUtil.isConnected(getBaseContext())) {
            MobileAds.initialize(this);
            boolean isPro = PreferenceHelper.getInstance().getBoolean(this, "udRemoveAds", false);
            if (!isPro) {
                appOpenManager = new AppOpenManager(this);
            }
        }

    }


    /**
     * Returns null when the device was offline at startup or "udRemoveAds" was true.
     */
    public static AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
