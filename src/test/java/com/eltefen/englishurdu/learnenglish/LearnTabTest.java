/*
 * Checks the Learn tab of MainActivity and the screens it opens, using Robolectric on a screen
 * large enough that every list row is laid out, so item() can read any position. Video rows depend
 * on WebStandIn on port 8765, which startStandIn starts and tearDown stops; the other rows come
 * from bundled data, whose Room singletons setUp clears so each test opens its own. Background
 * work is awaited in two ways: waitFor and idle cover main-looper work, and a latch queued on
 * AsyncTask's serial executor covers bookmark lookups. Tests that open a category use spend to
 * make a loaded interstitial fail to show, then check that the next screen still starts.
 */
package com.eltefen.englishurdu.learnenglish;

import static com.eltefen.englishurdu.learnenglish.CameraImageTest.idle;
import static com.eltefen.englishurdu.learnenglish.CameraImageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseText;
import com.eltefen.englishurdu.learnenglish.appdict.db.DataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.TextDao;
import com.eltefen.englishurdu.learnenglish.appdict.db.more.AppDatabaseMore;
import com.eltefen.englishurdu.learnenglish.appdict.learn.MoreData;
import com.eltefen.englishurdu.learnenglish.appdict.learn.MoreHeading;
import com.eltefen.englishurdu.learnenglish.appdict.learn.SentenceData;
import com.eltefen.englishurdu.learnenglish.appdict.learn.SentenceHeading;
import com.eltefen.englishurdu.learnenglish.appdict.learn.VideoLecAll;
import com.eltefen.englishurdu.learnenglish.appdict.learn.VocabularyData;
import com.eltefen.englishurdu.learnenglish.appdict.learn.VocabularyHeading;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVidLectures;
import com.eltefen.englishurdu.learnenglish.appdict.player.ActivityYoutubePlayer;
import com.eltefen.stubs.WebStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Issue 10: the Learn tab (FragmentLearn) and the vocabulary, sentence, "more" and video screens
 * it leads to. The screen is wide and tall enough that every row and tile is laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h2400dp-mdpi")
public class LearnTabTest {

    /**
     * Expected in this order both as the first five tiles of row 0 and as the full list on the
     * VideoLecAll screen. The second entry is the one whose tile opens video "lec_verbs01".
     */
    private static final List<String> LECTURES = Arrays.asList(
            "Nouns: names of people, places and things", "Verbs: words for actions", "Adjectives: words that describe",
            "Greetings: good morning and good evening", "Daily words: house, school and friend");

    private Application app;
    /**
     * Null until startStandIn binds it. A test that stops it early sets it back to null, so
     * tearDown does not stop it a second time.
     */
    private WebStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Room singletons outlive a test while each test has its own files.
        AppDatabaseText.Companion.destroyInstance();
        // AppDatabaseMore keeps its singleton in a private static field named instance, so it is
        // reset by reflection; set(null, null) works only because the field is static.
        Field more = AppDatabaseMore.class.getDeclaredField("instance");
        more.setAccessible(true);
        more.set(null, null);
        // Every test starts with a wifi network; the offline test switches it with online(false)
        // and back with online(true).
        online(true);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void learnTabShowsItsFiveRowsFromBundledDataAndVideoLists() throws Exception {
        startStandIn();
        RecyclerView rows = openLearnTab();

        // Five rows in this order. Each title is read from the heading view inside its own row
        // holder.
        assertEquals(5, rows.getAdapter().getItemCount());
        String[] titles = {"Video Lectures", "Vocabulary", "Sentences", "Grammar", "Tenses"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], ((TextView) row(rows, i).findViewById(R.id.tv_rowlearn_p_heading)).getText().toString());
        }
        // Rows 0, 1, 3 and 4 each end with an extra tile whose text is empty, while the sentence
        // row at index 2 has none, as the expected lists show.
        List<String> lectures = new ArrayList<>(LECTURES);
        lectures.add("");   // the "See more" tile
        assertEquals(lectures, tiles(rows, 0, R.id.tv_childvid_desc));
        assertEquals(Arrays.asList("Fruits", "Colours", "Body Parts", "Days of the Week", "Family", ""),
                tiles(rows, 1, R.id.tv_childvoc_title));
        assertEquals(Arrays.asList("Greetings", "Daily Conversation", "Travel", "Shopping"),
                tiles(rows, 2, R.id.tv_childsen_titleE));
        assertEquals(Arrays.asList("Articles: a, an and the", "Pronouns: I, you, he and she",
                "Prepositions: above, below and about", "Making plurals of nouns", ""), tiles(rows, 3, R.id.tv_childvid_desc));
        assertEquals(Arrays.asList("Present simple tense", "Present continuous tense", "Past simple tense",
                "Future simple tense", ""), tiles(rows, 4, R.id.tv_childvid_desc));
    }

    @Test
    public void withTheStandInStoppedRowZeroShowsTheBanner() throws Exception {
        startStandIn();
        // Stopping the server before the tab opens makes the video load fail, and row 0 then shows
        // a banner in place of its inner list.
        server.stop();
        server = null;
        RecyclerView rows = openLearnTab();

        View row0 = row(rows, 0);
        assertTrue(texts(row0).contains("Unable to load video lectures\ntry again"));
        assertEquals(View.GONE, row0.findViewById(R.id.rv_rowlearn_p).getVisibility());
        // Bound again, the holder keeps one banner; bound to a row with items, it shows them.
        rebind(rows, 0, 0);
        // texts(row0) gathers every TextView under the row, so a banner added twice would count 2
        // here.
        assertEquals(1, Collections.frequency(texts(row0), "Unable to load video lectures\ntry again"));
        // Position 1 is the vocabulary row, whose tiles exist without the server, so binding row
        // 0's holder to it must drop the banner and show the inner list.
        rebind(rows, 0, 1);
        assertFalse(texts(row0).contains("Unable to load video lectures\ntry again"));
        assertEquals(View.VISIBLE, row0.findViewById(R.id.rv_rowlearn_p).getVisibility());
        // The rows of bundled data are still there.
        assertEquals(6, tiles(rows, 1, R.id.tv_childvoc_title).size());
    }

    @Test
    public void vocabularyCategoryListsItsWordsAndTheBookmarkToggleStoresThem() throws Exception {
        // FragmentLearn makes this copy before the Learn tab can lead here.
        DictionaryLocalDataSource.getInstance(app).copyVocabularyDBToPhone(app, copied());
        // The copy's callback asserts success, so the heading screen built here reads a complete
        // vocabulary database.
        VocabularyHeading heading = Robolectric.buildActivity(VocabularyHeading.class).setup().get();
        idle(100);
        RecyclerView categories = heading.findViewById(R.id.rv_vocabulary_heading);
        // Six categories, matching the six tiles of the vocabulary row; index 1 is "Colours".
        assertEquals(6, categories.getAdapter().getItemCount());
        item(categories, 1).findViewById(R.id.tvVocabularyHeading).performClick();
        Intent intent = nextStarted(heading, VocabularyData.class);
        assertEquals("Colours", intent.getStringExtra("CATEGORY_TITLE"));
        // A loaded ad that fails to show still lets the heading open.
        spend(heading, "mInterstitialAdAdmob");
        // The same tap after spend must still start VocabularyData, which nextStarted asserts; the
        // intent it returns is not needed again.
        item(categories, 1).findViewById(R.id.tvVocabularyHeading).performClick();
        nextStarted(heading, VocabularyData.class);

        // The intent from the first tap carries the category title, so building the screen from it
        // lists the Colours words.
        VocabularyData data = Robolectric.buildActivity(VocabularyData.class, intent).setup().get();
        RecyclerView words = data.findViewById(R.id.rv_vocabulary_data);
        assertEquals(Arrays.asList("Red", "Green", "Blue", "Yellow", "White"), column(words, R.id.tv_vocabulary_data_sen));

        // Each bind looks its bookmark up on AsyncTask's serial executor; let those lookups end first.
        CountDownLatch looked = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in queue order, so this countDown runs only
        // after every lookup that the binds queued before it. The ten-second await bounds the
        // wait, and idle then runs what those lookups posted to the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(looked::countDown);
        assertTrue(looked.await(10, TimeUnit.SECONDS));
        idle(100);
        TextDao texts = AppDatabaseText.Companion.getInstance(app).textDao();
        // Index 2 is "Blue" in the list checked above.
        View bookmark = item(words, 2).findViewById(R.id.img_vocabulary_data_bookmark);
        bookmark.performClick();
        // The store is polled rather than read once, because the write may finish after the click
        // returns. The stored meaning must come from the copied vocabulary data.
        waitFor(() -> texts.getWord("Blue", "word") != null);
        assertEquals("نیلا", texts.getWord("Blue", "word").getMeaning());
        assertTrue(bookmark.isActivated());
        // A second tap deletes the stored word and clears the activated state, so the icon toggles
        // between the two.
        bookmark.performClick();
        waitFor(() -> texts.getWord("Blue", "word") == null);
        assertFalse(bookmark.isActivated());
    }

    @Test
    public void aVocabularyWordIsSpokenOnlyOnceTheVoiceDataCheckPassed() throws Exception {
        DictionaryLocalDataSource.getInstance(app).copyVocabularyDBToPhone(app, copied());
        // Marks British English as available, so the engine can take Locale.UK when it
        // initialises.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        Intent check = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // Registers an engine activity for ACTION_CHECK_TTS_DATA, so the package manager can
        // resolve the screen's voice-data check.
        ResolveInfo engine = new ResolveInfo();
        engine.activityInfo = new ActivityInfo();
        engine.activityInfo.packageName = "tts.engine";
        engine.activityInfo.name = "Check";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(check, engine);
        // Builds the Colours list directly, with the same title extra that the heading passes plus
        // a CATEGORY_TYPE of 1.
        Intent colours = new Intent(app, VocabularyData.class).putExtra("CATEGORY_TITLE", "Colours").putExtra("CATEGORY_TYPE", 1);
        VocabularyData data = Robolectric.buildActivity(VocabularyData.class, colours).setup().get();
        View speak = item(data.findViewById(R.id.rv_vocabulary_data), 1).findViewById(R.id.img_vocabulary_data_speak);

        speak.performClick();
        // Before the check's result comes back, a tap only shows the failure toast.
        assertEquals("Sorry!Text To Speech failed...", ShadowToast.getTextOfLatestToast());

        Intent asked = shadowOf(data).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, asked.getAction());
        // Answers the check with CHECK_VOICE_DATA_PASS; the TextToSpeech read just below is the
        // one created after that result.
        shadowOf(data).receiveResult(asked, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        idle(100);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the engine is ready
        assertEquals(Locale.UK, tts.getCurrentLanguage());
        speak.performClick();
        // Index 1 of the Colours list is "Green", so the second tap must speak that word.
        assertEquals("Green", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void sentenceCategoryListsItsSentences() throws Exception {
        SentenceHeading heading = Robolectric.buildActivity(SentenceHeading.class).setup().get();
        RecyclerView categories = heading.findViewById(R.id.rv_sentence_heading);
        // The categories appear after setup returns, so the test polls until all four are present
        // before tapping.
        waitFor(() -> categories.getAdapter().getItemCount() == 4);
        // Index 2 is the Travel category; on this list the whole row is the click target.
        item(categories, 2).performClick();
        Intent intent = nextStarted(heading, SentenceData.class);
        // A loaded ad that fails to show still lets the category open.
        spend(heading, "interstitialAd");
        item(categories, 2).performClick();
        nextStarted(heading, SentenceData.class);

        SentenceData data = Robolectric.buildActivity(SentenceData.class, intent).setup().get();
        // The title comes from the intent of the first tap, and the four sentences must follow in
        // their stored order.
        assertEquals("Travel", ((TextView) data.findViewById(R.id.tv_sen_data_title)).getText().toString());
        assertEquals(Arrays.asList("Where is the station?", "How far is the airport?", "I want to buy a ticket.",
                "When does the train leave?"), column(data.findViewById(R.id.rv_sentence_data), R.id.tv_sentence_data_sen));
    }

    @Test
    public void learnTabMoreOpensMoreHeadingWhichListsTheRowsOfTheMoreDatabase() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        RecyclerView rows = openLearnTab();
        // The Learn fragment lives inside MainActivity, so its "more" view is found through the
        // activity, which also records the start.
        Activity main = (Activity) rows.getContext();
        main.findViewById(R.id.tv_learn_more).performClick();
        Intent opened = nextStarted(main, MoreHeading.class);
        MoreHeading heading = Robolectric.buildActivity(MoreHeading.class, opened).setup().get();
        idle(100);
        // MoreHeading reuses the sentence heading list's id. Row 0 is "Daily Use Phrases", which
        // is passed on as SENTENCE_HEADING.
        item(heading.findViewById(R.id.rv_sentence_heading), 0).performClick();
        Intent intent = nextStarted(heading, MoreData.class);
        assertEquals("Daily Use Phrases", intent.getStringExtra("SENTENCE_HEADING"));
        // A loaded ad that fails to show still lets the heading open.
        spend(heading, "interstitialAd");
        item(heading.findViewById(R.id.rv_sentence_heading), 0).performClick();
        nextStarted(heading, MoreData.class);

        MoreData data = Robolectric.buildActivity(MoreData.class, intent).setup().get();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the engine is ready
        assertEquals(Locale.UK, tts.getCurrentLanguage());
        assertEquals("Daily Use Phrases", ((TextView) data.findViewById(R.id.tv_sen_data_title)).getText().toString());
        List<String> phrases = column(data.findViewById(R.id.rv_sentence_data), R.id.tv_sentence_data_sen);
        // Only the count and three members are checked, so the order of the eight phrases is left
        // free.
        assertEquals(8, phrases.size());
        assertTrue(phrases.containsAll(Arrays.asList("Thank you", "Welcome", "Take care")));

        // The bookmark icon shows the stored state of the word its holder is bound to.
        RecyclerView rowsOfData = data.findViewById(R.id.rv_sentence_data);
        View bookmark = item(rowsOfData, 0).findViewById(R.id.img_sentence_data_bookmark);
        // The bind's lookup is finished before the tap and before each check below, so every
        // assertion reads a settled icon.
        endLookups();
        bookmark.performClick();
        TextDao texts = AppDatabaseText.Companion.getInstance(app).textDao();
        // Exactly one stored entry must exist after the tap: the word of row 0.
        waitFor(() -> texts.getAll().size() == 1);
        // Position 1 holds a word that was not stored, so the icon must clear; binding the same
        // holder back to 0 must set it again.
        rebind(rowsOfData, 0, 1);
        endLookups();
        assertFalse(bookmark.isActivated());
        rebind(rowsOfData, 0, 0);
        endLookups();
        assertTrue(bookmark.isActivated());
    }

    @Test
    public void seeMoreOfAVideoRowListsEveryVideoOfThatRow() throws Exception {
        startStandIn();
        RecyclerView rows = openLearnTab();
        Activity main = (Activity) rows.getContext();

        // Index 5 of row 0 comes after the five lectures, so it is the "See more" tile.
        tile(rows, 0, 5).findViewById(R.id.img_childvid).performClick();
        Intent all = nextStarted(main, VideoLecAll.class);
        VideoLecAll screen = Robolectric.buildActivity(VideoLecAll.class, all).setup().get();
        // The full list shows the same five lectures, in LECTURES order.
        assertEquals(LECTURES, column(screen.findViewById(R.id.rv_videolec_all), R.id.tv_row_vidlecall_desc));
        // A loaded ad that fails to show still opens the player.
        spend(screen, "interstitialAd");
        // Item 1 is the verbs lecture; the player's url extra carries its video id.
        item(screen.findViewById(R.id.rv_videolec_all), 1).findViewById(R.id.layout_row_vidlecall_parent).performClick();
        assertEquals("lec_verbs01", nextStarted(screen, ActivityYoutubePlayer.class).getStringExtra("url"));

        // The grammar row's "See more" hands on the grammar list, not the lectures.
        tile(rows, 3, 4).findViewById(R.id.img_childvid).performClick();
        // Row 3 has four grammar tiles, so its "See more" tile is index 4. The list travels as a
        // Serializable extra under the key "VideoLecAll".
        List<?> grammar = (List<?>) nextStarted(main, VideoLecAll.class).getSerializableExtra("VideoLecAll");
        assertEquals(4, grammar.size());
        assertEquals("grm_artcl01", ((ModelVidLectures) grammar.get(0)).getVideoId());
    }

    @Test
    public void aVideoTileOpensThePlayerWithItsVideoIdWhenOnline() throws Exception {
        startStandIn();
        RecyclerView rows = openLearnTab();
        Activity main = (Activity) rows.getContext();
        // The view is looked up once and tapped twice, first offline and then online.
        View tile = tile(rows, 0, 1).findViewById(R.id.img_childvid);

        // Without a wifi transport the tap only toasts and starts nothing.
        online(false);
        tile.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        online(true);
        tile.performClick();
        Intent play = nextStarted(main, ActivityYoutubePlayer.class);
        assertEquals("lec_verbs01", play.getStringExtra("url"));
        ActivityYoutubePlayer player = Robolectric.buildActivity(ActivityYoutubePlayer.class, play).setup().get();
        idle(100);
        // The player screen must hand the id from its url extra on to its YouTubePlayerView.
        assertEquals("lec_verbs01", ((YouTubePlayerView) player.findViewById(R.id.yt_player)).getVideoId());
    }

    // ---- helpers ----

    /** Binds the holder of {@code from} again, to {@code to}, as the list does when it reuses it. */
    @SuppressWarnings("unchecked")
    private static void rebind(RecyclerView list, int from, int to) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter())
                .onBindViewHolder(list.findViewHolderForAdapterPosition(from), to);
    }

    /** Lets the bookmark lookups that binds start on AsyncTask's serial executor end. */
    private static void endLookups() throws InterruptedException {
        CountDownLatch looked = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(looked::countDown);
        assertTrue(looked.await(10, TimeUnit.SECONDS));
        // idle then runs whatever the finished lookups posted to the main looper.
        idle(100);
    }

    /** Other runs on this machine may hold the stand-in's port for a while. */
    private void startStandIn() throws Exception {
        // Retries every half second for up to two minutes; a BindException after that deadline is
        // rethrown and fails the test.
        long end = System.currentTimeMillis() + 120_000;
        while (server == null) {
            try {
                // Leaves the loop once a bind succeeds. Any exception other than BindException
                // propagates at once.
                server = WebStandIn.start(8765);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    private void online(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capabilities object has no transport, and only the wifi case adds one, so
        // online(false) reports the active network without any transport.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (wifi) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private static DataSource.OnCopiedCallback copied() {
        // Fails the test if the copy reports false, and does nothing when it reports true.
        return isCopied -> assertTrue(isCopied);
    }

    /** MainActivity as Splash opens it, with its second tab chosen. */
    private RecyclerView openLearnTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The learn item is clicked through the activity's view tree; idle lets the resulting
        // fragment transaction run.
        main.findViewById(R.id.action_learn).performClick();
        idle(100);
        RecyclerView rows = main.findViewById(R.id.rv_learn);
        // The adapter may be set later than the tap, so this polls for it, then idles again so the
        // new rows are laid out.
        waitFor(() -> rows.getAdapter() != null);
        idle(100);
        return rows;
    }

    private static View row(RecyclerView rows, int position) {
        return item(rows, position);
    }

    private static View tile(RecyclerView rows, int row, int position) {
        // Each learn row holds its own inner list, rv_rowlearn_p, and its tiles are reached
        // through that row's holder.
        return item(row(rows, row).findViewById(R.id.rv_rowlearn_p), position);
    }

    private static List<String> tiles(RecyclerView rows, int row, int textId) {
        return column(row(rows, row).findViewById(R.id.rv_rowlearn_p), textId);
    }

    private static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the position is not laid out. The large screen in @Config keeps
        // every position laid out, so a failure here points to a missing item.
        if (holder == null) fail("item " + position + " is not laid out");
        return holder.itemView;
    }

    private static List<String> column(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        // Reads one text per adapter position, in order, so any position without a holder fails
        // the whole read through item.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) item(list, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Walks depth first: a TextView's own text comes before any child's, and each ViewGroup is
        // walked child by child.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Shows the screen's loaded interstitial once, with its callback off, so that its next show fails. */
    static void spend(Activity screen, String field) throws Exception {
        idle(100);
        // getDeclaredField looks only at the screen's own runtime class, so the field must be
        // declared there and not inherited.
        Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) f.get(screen);
        assertNotNull("an ad is loaded", ad);
        // The app's callback is saved and cleared so this show does not run it, then restored once
        // the show has been idled.
        FullScreenContentCallback callback = ad.getFullScreenContentCallback();
        ad.setFullScreenContentCallback(null);
        ad.show(screen);
        idle(100);
        ad.setFullScreenContentCallback(callback);
    }

    /** The next activity started from the screen, after any interstitial ad was shown and closed. */
    private static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        // Idles first, so a shown ad can close and the start it leads to happens before the check.
        idle(100);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("nothing was started");
        // Compares class names, so a start of any other screen fails here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

}
