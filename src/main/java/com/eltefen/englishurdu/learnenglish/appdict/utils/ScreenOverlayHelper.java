/*
 * Builds BubbleShowCase tutorial bubbles and sequences, and records per key whether a showcase has
 * been displayed. The records live in a private preferences file of their own. Callers reach the
 * lazily created singleton through getInstance().
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseSequence;

import java.util.List;

public class ScreenOverlayHelper {

    /**
     * Kept apart from the default preferences, so PreferenceHelper.removeAll leaves these flags
     * intact.
     */
    private static final String PREFS_NAME = "remote_config_preferences";
    private static ScreenOverlayHelper instance;

    public static synchronized ScreenOverlayHelper getInstance() {
        if (instance == null) {
            instance = new ScreenOverlayHelper();
        }
        return instance;
    }

    private ScreenOverlayHelper() {
    }

    public BubbleShowCaseSequence getSequence(List<BubbleShowCaseBuilder> showCases) {
        return new BubbleShowCaseSequence().addShowCases(showCases);
    }

    /**
     * Only configures the builder for the activity; the caller still shows it or adds it to a
     * sequence.
     */
    public BubbleShowCaseBuilder getShowCaseBuilder(String title, String description, Activity activity, int backgroundColor, View targetView, String showOnceId) {
        return new BubbleShowCaseBuilder(activity)
                .title(title)
                .description(description)
                .backgroundColor(backgroundColor)
                .showOnce(showOnceId)
                .targetView(targetView);
    }

    public boolean GET_SHOWCASE_DISPLAYED(Context context, String key) {
        // An unknown key reads as false, meaning not yet shown.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public void SET_SHOWCASE_DISPLAYED(Context context, String key, boolean val) {
        // apply() updates memory at once, so a following GET_SHOWCASE_DISPLAYED sees the new value
        // before the disk write finishes.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, val).apply();
    }


}
