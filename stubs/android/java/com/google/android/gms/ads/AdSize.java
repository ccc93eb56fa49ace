// Stand-in for Google Mobile Ads' AdSize: a banner's width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;

public class AdSize {

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored adaptive banner: the given width, and a height of 15% of the screen height in
     * the current orientation, kept between 50 and 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        Configuration config = context.getResources().getConfiguration();
        int height = Math.max(50, Math.min(90, Math.round(config.screenHeightDp * 0.15f)));
        return new AdSize(width, height);
    }

    /** Reads an adSize layout attribute: "BANNER" (320x50) or "width,height" in dp. */
    static AdSize parse(String value) {
        if ("BANNER".equals(value)) {
            return new AdSize(320, 50);
        }
        String[] parts = value.split(",");
        return new AdSize(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    }
}
