/*
 * Robolectric tests for MyMessagingService's handling of data messages and new tokens, the block
 * screen, the interstitial and app-open ads, and the first onboarding bubble on the dictionary
 * tab. receive turns alternating key/value strings into a message, hands it to a fresh service
 * instance and idles the main looper, and notifications then reads what the shadow
 * NotificationManager holds. The notification database singleton is reset before and after each
 * test. Ad tests start MainActivity through startMain, which idles for a second so that delayed
 * work runs, and reach private state with ReflectionHelpers.
 */
package com.eltefen.englishurdu.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.activities.Splash;
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseNoti;
import com.eltefen.englishurdu.learnenglish.appdict.db.NotificationActivity;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityGrammar;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning;
import com.eltefen.englishurdu.learnenglish.appdict.utils.AppOpenManager;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BlockAppAcitivity;
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyApplication;
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyMessagingService;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.eltefen.stubs.WebStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Issue 13: messages, notifications, the block switch, ads and the onboarding bubbles. */
@RunWith(RobolectricTestRunner.class)
public class MessagingAdsTest {

    /** A store-like address: the package name starts at character 46, as the service expects. */
    private static final String PROMOTE_PREFIX = "http://127.0.0.1:8765/promote/apps/details?id=";
    /**
     * Set in setUp from the Robolectric environment for each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resetting the notification database singleton makes each test open a fresh instance.
        AppDatabaseNoti.Companion.destroyInstance();
    }

    @After
    public void tearDown() {
        // Reset again after the test, so the next test class also starts without this instance.
        AppDatabaseNoti.Companion.destroyInstance();
    }

    // ---- messaging ----
    // A device creates the manifest's library providers (Picasso's, Firebase's) when the process
    // starts; Robolectric does not, so the tests that reach those libraries create them.

    @Test
    public void dailyWordNotificationOpensSplashWithWordAndMeaningShowsIt() throws Exception {
        // A complete daily message with a title, a short_desc and a word posts one notification.
        receive("appstune", "daily", "icon", "", "title", "Word of the day", "short_desc", "Today:", "word", "water");
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        // Tapping it opens Splash, with the word under "WORD".
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
        assertEquals("water", tap.getStringExtra("WORD"));
        receive("appstune", "daily", "icon", "", "title", "Word of the day", "short_desc", "Today:", "word", "book");
        // The first notification's pending intent still holds "water" after "book" arrives, so one
        // daily message does not overwrite another's word.
        assertEquals("water", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("WORD"));

        // Splash refuses here (installer check); start what it forwards a "WORD" intent to
        Intent forwarded = new Intent(app, ActivityMeaning.class)
                .putExtra(Intent.EXTRA_INTENT, tap)
                .putExtra("WORD", tap.getStringExtra("WORD"))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The meaning screen looks the word up on this server.
        WebStandIn server = TranslatorTest.startServer();
        try {
            ActivityMeaning meaning = Robolectric.buildActivity(ActivityMeaning.class, forwarded).setup().get();
            // The forwarded intent is accepted and the screen stays open.
            assertFalse(meaning.isFinishing());
            assertEquals("Water", ((TextView) meaning.findViewById(R.id.tv_meaning_word)).getText().toString());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            server.stop();
        }
    }

    @Test
    public void incompleteDailyOrPromotionMessagePostsNothing() {
        // Unlike the complete daily message, this one has no short_desc.
        receive("appstune", "daily", "icon", "", "title", "Word of the day", "word", "water");
        // This promotion has neither long_desc nor feature.
        receive("icon", "http://127.0.0.1:8765/i.png", "title", "An app", "short_desc", "Try it",
                "app_url", PROMOTE_PREFIX + "com.example.promoted");
        // This promotion has no long_desc, and its app_url is not in the store form.
        receive("icon", "http://127.0.0.1:8765/i.png", "title", "An app", "short_desc", "Try it",
                "feature", "http://127.0.0.1:8765/f.png", "app_url", "http://127.0.0.1/short");
        // None of the three posts a notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void promotionIsSkippedWhenThatAppIsInstalledOrUserIsPremium() {
        // Sets up Picasso's provider, which a device would create at process start, for the
        // promotion images.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        String url = PROMOTE_PREFIX + "com.example.promoted";
        receivePromotion(url);
        // A complete promotion posts one notification, whose tap opens the app_url with
        // ACTION_VIEW.
        assertEquals(1, notifications().size());
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(url, open.getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promoted";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.enabled = true;
        // Registers an enabled package under the promoted name, so a second promotion for it finds
        // the app installed.
        shadowOf(app.getPackageManager()).installPackage(installed);
        receivePromotion(url);
        // The count stays at one, so the promotion for an installed app is skipped.
        assertEquals(1, notifications().size());

        // With is_premium set in the default preferences, even a promotion for another package
        // posts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_premium", true).commit();
        receivePromotion(PROMOTE_PREFIX + "com.example.other");
        assertEquals(1, notifications().size());
    }

    @Test
    public void adsMessageWithBlockedTwoMakesNextMainActivityOpenBlockScreen() {
        receive("appsTune", "ads", "ad_blocked", "2", "ad_url", "http://127.0.0.1:8765/new-app", "ad_name", "New");
        // The next MainActivity start opens the block screen, passing ad_url on as "url".
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent block = startedActivity(BlockAppAcitivity.class);
        assertNotNull("block screen opened", block);
        assertEquals("http://127.0.0.1:8765/new-app", block.getStringExtra("url"));

        BlockAppAcitivity screen = Robolectric.buildActivity(BlockAppAcitivity.class, block).setup().get();
        // The open button views that address with ACTION_VIEW.
        screen.findViewById(R.id.btn_block_app_open).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:8765/new-app", link.getDataString());
    }

    @Test
    public void adsMessageWithOtherBlockValueLetsMainActivityRun() {
        receive("appsTune", "ads", "ad_blocked", "1", "ad_url", "http://127.0.0.1:8765/new-app");
        // The service keeps ad_blocked as a string in the "native_ad" preferences.
        assertEquals("1", app.getSharedPreferences("native_ad", Context.MODE_PRIVATE).getString("ad_blocked", null));
        Robolectric.buildActivity(MainActivity.class).setup();
        // With any value other than "2", MainActivity starts no block screen.
        assertNull(startedActivity(BlockAppAcitivity.class));
    }

    @Test
    public void storedQuizShowsNewestFirstAndAnswersCorrectOrWrong() {
        // This first quiz has no correct_answer.
        receive("type", "quiz", "date", "2024-04-29", "quiz", "Quiz 0", "quiz_word", "tree",
                "option_1", "tree", "option_2", "leaf", "option_3", "root");
        receive("type", "dictionary", "date", "2024-04-30", "word", "apple", "meaning", "\u0633\u06cc\u0628");
        receive("type", "quiz", "date", "2024-05-01", "quiz", "Quiz 1", "quiz_word", "water",
                "option_1", "fire", "option_2", "water", "option_3", "air", "correct_answer", "water");
        receive("type", "quiz", "date", "2024-05-02", "quiz", "Quiz 2", "quiz_word", "sun",
                "option_1", "sun", "option_2", "moon", "option_3", "star", "correct_answer", "sun");
        // Quiz and dictionary messages are stored for the notification screen, and none is posted.
        assertTrue("stored, not promoted", notifications().isEmpty());

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Measuring and laying out the list by hand makes it bind holders for all four rows
        // without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        assertEquals(4, list.getAdapter().getItemCount());
        // Rows come newest first by their date field: Quiz 2, Quiz 1, then the dictionary word.
        View newest = row(list, 0), older = row(list, 1), oldest = row(list, 2);
        assertEquals("Quiz 2", text(newest, R.id.tvQuiz));
        assertEquals("Quiz 1", text(older, R.id.tvQuiz));
        assertEquals("apple", text(oldest, R.id.tvWord));
        // The oldest quiz had no correct_answer, so its label ends after the colon.
        assertEquals("Correct answer: ", text(row(list, 3), R.id.tvCorrectAns));

        // "sun" is Quiz 2's correct_answer, so this choice is reported correct.
        newest.findViewById(R.id.rbOption1).performClick();
        assertEquals("Correct answer", ShadowToast.getTextOfLatestToast());
        // Answering disables the other options and reveals the correct answer.
        assertFalse(newest.findViewById(R.id.rbOption2).isEnabled());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.tvCorrectAns).getVisibility());
        // The answered holder, bound to another quiz, shows that quiz unanswered.
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter())
                .onBindViewHolder(list.findViewHolderForAdapterPosition(0), 3);
        // A checked id of -1 means that no option is checked after the rebind.
        assertEquals(-1, ((RadioGroup) newest.findViewById(R.id.rgOptions)).getCheckedRadioButtonId());
        assertTrue(newest.findViewById(R.id.rbOption2).isEnabled());
        assertEquals(View.GONE, newest.findViewById(R.id.tvCorrectAns).getVisibility());
        // On Quiz 1, option 3 ("air") differs from its correct_answer ("water").
        older.findViewById(R.id.rbOption3).performClick();
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newTokenSubscribesToTopicAgain() throws Exception {
        // Clearing FirebaseApp instances lets the provider below initialise the default app again.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        MyMessagingService service = Robolectric.buildService(MyMessagingService.class).create().get();
        service.onNewToken("new-token");
        // Polls for up to ten seconds until the topic name appears in the queue of topic
        // operations stored in the gms appid preferences.
        waitUntil(() -> app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").contains("S!dictionary_urdu_learn"));
    }

    // ---- ads and bubbles on the dictionary tab ----

    @Test
    public void grammarOpensOnlyAfterInterstitialIsShownAndDismissed() {
        MainActivity main = startMain();
        // The native ad frame on the dictionary tab is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.frameNativeDict).getVisibility());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Earlier started activities were drained, so the next one recorded comes from this click.
        main.findViewById(R.id.btnGrammer).performClick();
        // peekNextStartedActivity does not consume the intent, and nothing has started while the
        // ad is pending.
        assertNull("waits for the ad", shadowOf(main).peekNextStartedActivity());
        // Idling lets the interstitial show and close, after which Grammar starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityGrammar.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The next ad was shown elsewhere already, so it fails to show: grammar opens all the same.
        InterstitialAd ad = ReflectionHelpers.getField(main.getSupportFragmentManager().getFragments().get(0), "interstitialAdmob");
        FullScreenContentCallback callback = ad.getFullScreenContentCallback();
        // Shows the ad once with the screen's callback removed, so it is used up without the
        // screen noticing; with the callback restored, the screen sees the next show fail.
        ad.setFullScreenContentCallback(null);
        ad.show(main);
        shadowOf(Looper.getMainLooper()).idle();
        ad.setFullScreenContentCallback(callback);
        main.findViewById(R.id.btnGrammer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityGrammar.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // isShowAd is back on after the interstitial path ends.
        assertTrue("app-open ads on again", ReflectionHelpers.getField(MyApplication.getAppOpenManager(), "isShowAd"));
    }

    @Test
    public void withRemoveAdsNoAdIsLoadedAndGrammarOpensAtOnce() {
        // udRemoveAds is saved before MainActivity starts, so it applies from the first load.
        PreferenceHelper.getInstance().save(app, "udRemoveAds", true);
        MainActivity main = startMain();
        ViewGroup nativeAd = main.findViewById(R.id.frameNativeDict);
        // No native ad view is added to the frame.
        assertEquals(0, nativeAd.getChildCount());
        assertNull("no guide without its ad", findText(main.findViewById(android.R.id.content),
                main.getString(R.string.txt_guide_dict_speech_title)));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.btnGrammer).performClick();
        // Grammar starts on the click itself, with no idle needed.
        assertEquals(ActivityGrammar.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appOpenAdLoadsOnFirstForegroundAndShowsOnNextUnlessTurnedOff() {
        // MyApplication creates the manager when the device is online and udRemoveAds is off.
        AppOpenManager manager = MyApplication.getAppOpenManager();
        assertNotNull("created online without udRemoveAds", manager);
        Robolectric.buildActivity(BlockAppAcitivity.class).setup();
        boolean[] closed = new boolean[1];
        // The listener sets the flag when a shown ad is closed.
        manager.setAdListener(() -> closed[0] = true);
        // The first foreground only loads an ad and shows nothing.
        manager.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isAdAvailable());
        assertFalse("nothing to show yet", closed[0]);

        // With display turned off, a ready ad is still not shown.
        manager.setDisplayAd(false);
        manager.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("turned off while another ad shows", closed[0]);

        manager.setDisplayAd(true);
        // With display on again, the ad is shown and closed, the listener runs, and another ad is
        // loaded.
        manager.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("shown and dismissed", closed[0]);
        assertFalse(manager.isShowingAd());
        assertTrue("a new one is loaded", manager.isAdAvailable());
    }

    @Test
    public void firstOnboardingBubbleShowsOnDictionaryTab() {
        MainActivity main = startMain();
        ViewGroup content = main.findViewById(android.R.id.content);
        assertNotNull(findText(content, main.getString(R.string.txt_guide_dict_speech_title)));
        // Only the first bubble is shown; the camera bubble waits its turn.
        assertNull("one at a time", findText(content, main.getString(R.string.txt_guide_dict_cam_title)));
    }

    // ---- helpers ----

    private void receive(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Reads the pairs as key then value, so an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        // Each message goes to a newly created service instance.
        MyMessagingService service = Robolectric.buildService(MyMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("topic-sender").setData(data).build());
        // Idling runs whatever the service posts to the main thread, such as the notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receivePromotion(String appUrl) {
        receive("icon", "http://127.0.0.1:8765/i.png", "title", "An app", "short_desc", "Try it",
                "long_desc", "More", "feature", "http://127.0.0.1:8765/f.png", "app_url", appUrl);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent startedActivity(Class<?> type) {
        // Drains the application's started-activity queue up to the first intent for the given
        // class; intents skipped before it are lost.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))
                return intent;
        return null;
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling for one second of clock time runs posts delayed by up to a second, such as the ad
        // and the bubble.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    private static View row(RecyclerView list, int position) {
        // Returns the bound row's view; the row must already be laid out, or the lookup gives null
        // and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, and only views that are shown
        // count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The ten-second deadline uses wall time, because the work runs on background threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            // Each pass sleeps, then idles the main looper so that results posted from background
            // threads are delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
