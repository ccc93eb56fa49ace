// Stand-in for Google Mobile Ads' AdView: a banner view. In a layout it reads the attributes
// named adUnitId and adSize ("BANNER" or "width,height" in dp). A successful load places a plain
// grey "Ad" box of the banner's size and calls onAdLoaded on the main Looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (!"adUnitId".equals(name) && !"adSize".equals(name)) {
                continue;
            }
            int resId = attrs.getAttributeResourceValue(i, 0);
            String value = resId != 0 ? context.getString(resId) : attrs.getAttributeValue(i);
            if ("adUnitId".equals(name)) {
                adUnitId = value;
            } else {
                adSize = AdSize.parse(value);
            }
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final LoadAdError error = adSize == null
                ? new LoadAdError(1, "The ad size must be set before loadAd is called")
                : StandInAd.loadError(adUnitId);
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (error == null) {
                    showBanner();
                }
                if (adListener != null) {
                    if (error == null) {
                        adListener.onAdLoaded();
                    } else {
                        adListener.onAdFailedToLoad(error);
                    }
                }
            }
        });
    }

    private void showBanner() {
        float density = getResources().getDisplayMetrics().density;
        TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.LTGRAY);
        removeAllViews();
        addView(box, new LayoutParams(Math.round(adSize.width * density),
                Math.round(adSize.height * density), Gravity.CENTER));
    }

    /** A banner has no refresh cycle here, so there is nothing to pause. */
    public void pause() {
    }

    /** A banner has no refresh cycle here, so there is nothing to resume. */
    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
