/*
 * Starts the clipboard overlay foreground service and checks whether a given service class is
 * running. startOverlayService tags its intent with START_ACTION and launches it only when the
 * service's own getState() reports false, so repeated calls send nothing while that flag is set.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.eltefen.englishurdu.learnenglish.appdict.overlay.ClipBoardForegroundService;

public class HelperService {


    /**
     * Action strings and a notification id kept together with the overlay service;
     * startOverlayService uses START_ACTION.
     */
    public static class CONSTANTS {
        public final static int NOTIFICATION_ID_FOREGROUND_SERVICE = 8466503;
        public final static String MAIN_ACTION = "main";
        public final static String STOP_ACTION = "stop";
        public final static String START_ACTION = "start";

    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Compares fully qualified class names with each running service the manager reports;
            // a null manager gives false.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void startOverlayService(Context context){
        Intent startIntent = new Intent(context, ClipBoardForegroundService.class);
        startIntent.setAction(CONSTANTS.START_ACTION);

        if (!ClipBoardForegroundService.getState()) {

            // From Android 8.0 the service must be started with startForegroundService, and it
            // must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startIntent);
            } else {
                context.startService(startIntent);
            }
        }

    }
}
