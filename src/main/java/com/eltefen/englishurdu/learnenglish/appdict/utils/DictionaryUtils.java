/*
 * Reads the text size and color arrays from resources and reports whether the device runs Lollipop
 * or newer.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.content.Context;
import android.os.Build;

import com.eltefen.englishurdu.learnenglish.R;

public class DictionaryUtils {

    public static int[] getTextSize(Context ctx) {
        return ctx.getResources().getIntArray(R.array.pref_text_size_value);
    }

    public static String[] getColors(Context ctx) {
        return ctx.getResources().getStringArray(R.array.pref_text_color);
    }

    public static String[] getColorsCode(Context ctx) {
        return ctx.getResources().getStringArray(R.array.pref_text_color_value);

    }

    /**
     * pref is used directly as an array index, so it must lie from 0 to the array length minus
     * one; for example, pref 0 returns the first color code.
     */
    public static String getTextColor(Context ctx, int pref) {
        String[] colors = getColorsCode(ctx);
        return colors[pref];
    }

    /**
     * True on API level 21 and above, the Lollipop release.
     */
    public static boolean isGreaterOrEqualLolliPop() {
        boolean is = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            is = true;
        }
        return is;
    }

}
