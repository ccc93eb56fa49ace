// Stand-in for Google Mobile Ads' MobileAds: the SDK entry point. Like the real SDK it needs the
// app's "com.google.android.gms.ads.APPLICATION_ID" meta-data in the manifest; without it
// initialize throws.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MobileAds {

    public static void initialize(Context context) {
        String appId = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (appId == null || appId.isEmpty()) {
            throw new IllegalStateException("Missing meta-data com.google.android.gms.ads.APPLICATION_ID in the manifest");
        }
    }
}
