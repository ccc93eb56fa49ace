/*
 * Launch screen that first checks the installer package, then stores the remove-ads subscription
 * state and waits on a countdown timer before routing on. When the timer finishes or is cut short,
 * an animated logo starts, and the end of that animation either shows a loaded interstitial ad or
 * calls nextActivity directly. The timer length depends on the udRemoveAds preference, on whether
 * an app-open ad manager exists and has an ad ready, and on connectivity. The isAdLoaded flag, set
 * by the ad callbacks, shortens the countdown. nextActivity sends shared plain text to
 * ActivityTranslator, a WORD extra to ActivityMeaning and anything else to MainActivity, finishing
 * the splash each time.
 */
package com.eltefen.englishurdu.learnenglish.appdict.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityTranslator;
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyApplication;
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyMessagingService;
import com.eltefen.englishurdu.learnenglish.appdict.utils.NetworkUtil;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.eltefen.englishurdu.learnenglish.appdict.utils.ResumeAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Splash extends AppCompatActivity implements ResumeAdListener, BillingProcessor.IBillingHandler {

    private TextView tvSplash;
    private AppCompatImageView imgAnim;
    /**
     * Stays null when the image's drawable is not an AnimatedVectorDrawable or the SDK is below M.
     * The timer callbacks check for null before starting it.
     */
    private AnimatedVectorDrawable animation = null;

    private Context context;
    /**
     * Reset to null in onCreate. A non-null value means nextActivity has already launched
     * MainActivity from this instance, so a later routing call does not launch it again.
     */
    private Intent myIntent;
    private InterstitialAd interstitialAd = null;
    private BillingProcessor billingProcessor;
    /**
     * Read by every timer tick. It becomes true only when an interstitial finishes loading, and
     * false after a failed load or onAdClosed.
     */
    private boolean isAdLoaded = false;

    private CountDownTimer cdt;
    /**
     * Counts timer ticks for the early-cancel rule in setCountDown. It is never reset.
     */
    private int itr = 0;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is routed at once, without waiting for the timer, the animation or an ad.
        nextActivity(intent);
    }

    private void checkSubscription()
    {
        if (billingProcessor != null)
        {
            // The stored udRemoveAds flag is what the rest of this class reads. It is overwritten
            // with the billing library's answer on each onCreate.
            if (billingProcessor.isSubscribed("subs_remove_ads"))
            {
                //Remove ads
                PreferenceHelper.getInstance().save(context,"udRemoveAds",true);
            }else PreferenceHelper.getInstance().save(context,"udRemoveAds",false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;

        // A missing or unlisted installer shows a toast and finishes before anything else is set
        // up. billingProcessor and cdt stay null on that path, which is why onDestroy checks cdt
        // for null.
        if (!verifyInstallerId(this)) {
            Toast.makeText(context, "App not installed from Google Play Store", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initUI();

            billingProcessor = new BillingProcessor(context, context.getResources().getString(R.string
                    .billing_key), this);
            billingProcessor.initialize();

            checkSubscription();

            MyMessagingService.Companion.subscribeToTopic();
            MyMessagingService.Companion.initializeAnalytics(context);

            myIntent = null;

            // Timer choice: 2000 ms with ads removed. With an app-open manager that is online and
            // has an ad ready, 3000 ms, with this activity registered so onAdClosed can route on.
            // With a manager that is offline, 3000 ms. With a manager that is online but has no
            // ad, or with no manager at all, LoadAdRequest gives 6000 ms and loads an
            // interstitial.
            if (PreferenceHelper.getInstance().getBoolean(context, "udRemoveAds", false))
            {
                setCountDown(2000);
            }
            else if (MyApplication.getAppOpenManager() != null)
            {
                if (NetworkUtil.isConnected(context))
                {
                    if (!MyApplication.getAppOpenManager().isAdAvailable())
                    {
                        LoadAdRequest();

                    }
                    else {
                        setCountDown(3000);
                        MyApplication.getAppOpenManager().setAdListener(this);
                    }
                }else setCountDown(3000);
            }else LoadAdRequest();

            // The timer is already running here. With an animated drawable, this call only
            // registers the end callback, and the animation itself starts when the timer ends or
            // is cancelled.
            showAnimation();
        }
    }

    private void LoadAdRequest()
    {
        // The interstitial load is skipped when ads are removed, but the 6000 ms timer is started
        // either way.
        if (!PreferenceHelper.getInstance().getBoolean(context, "udRemoveAds", false))
            loadInterstitialAdmob();


        setCountDown(6000);
    }

    @Override
    public void onAdClosed() {
        // Callback from the app-open ad manager. It routes with the original launch intent, so
        // shared text or a WORD extra is still honoured.
        isAdLoaded = false;
        nextActivity(getIntent());
    }



    private void initUI() {
        tvSplash = findViewById(R.id.tvSplash2);

        Spannable spannable = new SpannableString("Acme");
        // Each word gets its own colour, bold style and 1.1x size over its full length.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour and bold spans from growing over text later
        // inserted at their edges.
        spannable.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.colorSplashBlack)),
                0,
                spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new RelativeSizeSpan(1.1f),
                0,
                spannable.length(),
                0);


        Spannable spannable2 = new SpannableString("Labs");
        spannable2.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.colorSplashRed)),
                0,
                spannable2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable2.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                spannable2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable2.setSpan(new RelativeSizeSpan(1.1f),
                0,
                spannable2.length(),
                0);

        // append keeps the spans of each Spannable, so the plain prefix is followed by the two
        // styled words.
        tvSplash.setText("powered by  ");
        tvSplash.append(spannable);
        tvSplash.append(spannable2);

        imgAnim = findViewById(R.id.imgAnim);
    }

    private void showAnimation() {
        Drawable tracedDrawable = imgAnim.getDrawable();
        // Animatable2 callbacks need API level M, so on older devices, or with a non-animated
        // drawable, the routing decision is made immediately instead of at the end of the
        // animation. While the app-open manager is showing an ad, nothing is done here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(tracedDrawable instanceof AnimatedVectorDrawable)) {
            if (PreferenceHelper.getInstance().getBoolean(context, "udRemoveAds", false))
            {
                nextActivity(getIntent());
            }
            else if (MyApplication.getAppOpenManager() != null)
            {
                if (!MyApplication.getAppOpenManager().isShowingAd())
                    showInterstitialAd();
            }else nextActivity(getIntent());
            return;
        }

        animation = (AnimatedVectorDrawable) tracedDrawable;
        animation.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                if (PreferenceHelper.getInstance().getBoolean(context, "udRemoveAds", false))
                {
                    nextActivity(getIntent());
                }
                else if (MyApplication.getAppOpenManager() != null)
                {
                    if (!MyApplication.getAppOpenManager().isShowingAd())
                        showInterstitialAd();
                }
                else nextActivity(getIntent());
            }
        });
    }

    private boolean verifyInstallerId(Context context) {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // getInstallerPackageName returns null when the installer is unknown, and that case counts
        // as invalid. Otherwise the name must exactly match one of the two listed package names.
        return installer != null && validInstallers.contains(installer);
    }

    private void nextActivity(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        // A SEND intent with a non-null type other than text/plain matches this branch but
        // launches nothing, so the splash stays open. A SEND with a null type falls through to the
        // WORD and MainActivity checks.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                myIntent = new Intent(context, ActivityTranslator.class);
                // The incoming intent travels whole inside EXTRA_INTENT, so the translator can
                // read the shared text from it.
                myIntent.putExtra(Intent.EXTRA_INTENT, intent);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(myIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }
        else if (intent.getStringExtra("WORD") != null)
        {
            myIntent = new Intent(context, ActivityMeaning.class);
            myIntent.putExtra(Intent.EXTRA_INTENT, intent);
            myIntent.putExtra("WORD", intent.getStringExtra("WORD"));
            // CLEAR_TOP closes any activities above an existing ActivityMeaning in the task
            // instead of stacking a new copy on top of them.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
        else {
            // Only this branch checks myIntent. The translator and meaning branches launch again
            // on every call.
            if (myIntent == null) {
                myIntent = new Intent(context, MainActivity.class);
                startActivity(myIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }
    }



    private void setCountDown(long timer)
    {
        // onTick runs about once a second, the first time right at start. Example: with 6000 ms
        // and no ad loaded, the fifth tick at about 4 s cancels early. If an ad has loaded by the
        // third tick, at about 2 s, the timer stops there. With 2000 ms, only two ticks happen, so
        // onFinish runs at 2 s.
        cdt = new CountDownTimer(timer, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                itr++;
                if ((isAdLoaded && itr >= 3) || (!isAdLoaded && itr >= 5))
                    cancelTimer();

            }

            @Override
            public void onFinish() {
                imgAnim.setVisibility(View.VISIBLE);
                if (animation != null) {
                    animation.start();
                }
            }
        }.start();
    }

    /**
     * CountDownTimer.cancel does not call onFinish, so this repeats its steps: it shows the image
     * and starts the animation that leads to routing.
     */
    void cancelTimer() {
        if(cdt!=null) {
            cdt.cancel();
            imgAnim.setVisibility(View.VISIBLE);
            if (animation != null) {
                animation.start();
            }
        }
    }

    public void loadInterstitialAdmob(){
        AdRequest request = new AdRequest.Builder().build();

        // The ad unit id comes from a string resource. The callbacks run on the main thread, so
        // the flag and field below are read safely by the timer ticks.
        InterstitialAd.load(context, getString(R.string.interstitial_admob_splash), request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        isAdLoaded = true;
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Switches the app-open manager's display flag back on, which
                                // showInterstitialAd turned off just before showing this ad.
                                if (MyApplication.getAppOpenManager() != null)
                                   MyApplication.getAppOpenManager().setDisplayAd(true);

                                nextActivity(getIntent());
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // An ad that cannot show forwards as a dismissed one does, with
                                // display switched back on.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the reference means showInterstitialAd cannot show this
                                // ad twice. A later call finds null and routes directly.
                                interstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // With the flag false, the timer runs to the five-tick threshold.
                        // showInterstitialAd then finds no ad and calls nextActivity.
                        isAdLoaded = false;
                    }
                });
    }


    private void showInterstitialAd() {
        // The app-open manager's display flag is turned off before the interstitial is shown. The
        // ad's dismiss callback turns it back on and routes on.
        if (interstitialAd != null) {
            if (MyApplication.getAppOpenManager() != null)
                MyApplication.getAppOpenManager().setDisplayAd(false);
            interstitialAd.show(Splash.this);
        }else nextActivity(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from touching imgAnim and the animation after the
        // activity is gone.
        if (cdt != null)
            cdt.cancel();
    }

    /**
     * The billing callbacks are left empty. The subscription state is read only once, by
     * checkSubscription in onCreate.
     */
    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, for example when the window regains focus after a
        // full-screen ad closes, so the bars stay hidden.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
