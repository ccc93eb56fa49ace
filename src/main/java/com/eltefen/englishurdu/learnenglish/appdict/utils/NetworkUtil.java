/*
 * Reports whether the device has a usable network, using the capabilities API on Android 6.0 and
 * later and the older NetworkInfo API before that.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetworkUtil {

    /**
     * @param context of class to check network connection
     * @return network connection status
     */
    public static boolean isConnected(Context context) {
        // A null context or a null connectivity service reads as offline.
        if (context == null)
            return false;
        ConnectivityManager cMgr =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cMgr != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = cMgr.getNetworkCapabilities(cMgr.getActiveNetwork());
                if (networkCapabilities != null) {
                    // Only cellular, VPN and Wi-Fi transports count, so an active Ethernet or
                    // Bluetooth network returns false; null capabilities fall through to false as
                    // well.
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            } else {
                try {
                    NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
                    if (netInfo != null && netInfo.isConnected())
                        return true;
                } catch (Exception e) {
                    Log.i("update_status", "" + e.getMessage());
                }
            }
        }
        return false;
    }

}
