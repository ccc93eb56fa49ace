/*
 * Exercises ActivityTranslator. It translates on the device when model marker files exist and
 * through a local server on port 8765 otherwise. The tests also cover the language pickers and
 * their saved indexes, text arriving from other apps, the bookmark, speak, share, copy, clear and
 * full-screen actions, and the copy of the bundled bookmarks database. The static helpers waitFor,
 * startServer, onPort, serviceStopped, text, installHandler and recordAudio are shared with other
 * test classes. freshDatabase drops the text database singleton before each test, and stopServer
 * stops any server a test started. Most tests open the activity with start, which idles the main
 * looper; translated also adds both model markers and waits for a visible result.
 */
package com.eltefen.englishurdu.learnenglish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseText;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.db.TextDao;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityLanguage;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityTranslator;
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord;
import com.eltefen.stubs.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {
    static final String GOOD_MORNING_UR = "اچھا صبح"; // the word-by-word Urdu of "good morning"
    static final String STORY = "Good morning to everyone in the class. Today we read a short story about a boy who finds"
            + " an old book in the school library and learns the names of many flowers, trees and birds that live"
            + " near his small house by the river."; // spoken in three pieces

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that need the online service; null means there is nothing to stop.
     */
    WebStandIn server;

    @Before
    public void freshDatabase() {
        AppDatabaseText.Companion.destroyInstance(); // a singleton, while filesDir changes per test
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    // ---- shared helpers (SpeechTest and GrammarTest use them too) ----

    static void waitFor(BooleanSupplier done) {
        // Ten-second deadline; each pass advances the main looper clock by 100 ms and sleeps 20 ms
        // of real time, so delayed main-thread work and background threads both move forward
        // between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // fail throws an AssertionError, which ends the loop and the test.
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static WebStandIn startServer() throws Exception {
        // 8765 is the port the app's online requests reach, the same one serviceStopped frees.
        return onPort(() -> WebStandIn.start(8765));
    }

    /** Starts a server on the app's port, waiting while another run still holds it. */
    static <T> T onPort(Callable<T> start) throws Exception {
        // Retries every 200 ms for up to 60 seconds. Only a BindException is retried; any other
        // exception propagates at once, and after the deadline the last BindException is rethrown.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try {
                return start.call();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /** Waits until no service listens on the app's port (another run may still hold it). */
    static void serviceStopped() throws Exception {
        onPort(() -> new ServerSocket(8765, 1, InetAddress.getByName("127.0.0.1"))).close();
    }

    static String text(Activity a, int id) {
        // Searches from the window's decor view, so a view anywhere in the activity is found.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // A missing id gives a NullPointerException and a view that is not a TextView gives a
        // ClassCastException, either of which fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Installs an activity of another app for the action (a speech recognizer, a TTS engine). */
    static void installHandler(Context context, String action) {
        // The class name is made from the action's hashCode, so each action gets its own activity
        // and installing the same action twice is a no-op in addActivityIfNotPresent.
        ComponentName handler = new ComponentName("org.example.voice", "org.example.voice." + action.hashCode());
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents started with startActivity only match filters that carry
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** Records the address of every MediaPlayer data source; each one prepares at once. */
    static List<String> recordAudio() {
        List<String> urls = new ArrayList<>();
        // Called once for each data source a MediaPlayer is given; the MediaInfo gives 1000 ms of
        // duration and a preparation delay of 0, so preparing finishes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The source object keeps the address in its dataSource field, which is read by
            // reflection.
            urls.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // This is the same list the provider appends to, so callers see each URL as soon as it is
        // set.
        return urls;
    }

    /**
     * Creates an empty marker file mlkit_models/translate-<language> in filesDir for each
     * language; the tests treat such a file as a downloaded model.
     */
    private void model(String... languages) throws Exception {
        for (String language : languages) {
            File marker = new File(app.getFilesDir(), "mlkit_models/translate-" + language);
            marker.getParentFile().mkdirs();
            marker.createNewFile();
        }
    }

    private ActivityTranslator start(Intent intent) {
        ActivityTranslator a = Robolectric.buildActivity(ActivityTranslator.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private ActivityTranslator start() {
        return start(new Intent(app, ActivityTranslator.class));
    }

    private ActivityTranslator translated(String source) throws Exception {
        // With both halves present the translation runs on the device while typing, with no server
        // needed.
        model("en", "ur");
        ActivityTranslator a = start();
        ((EditText) a.findViewById(R.id.et_translator_text)).setText(source);
        // Waits for both a non-empty result and the result panel being visible.
        waitFor(() -> !text(a, R.id.tv_translator_targettxt).isEmpty()
                && a.findViewById(R.id.rl_translator_target).getVisibility() == View.VISIBLE);
        return a;
    }

    private TextDao texts() {
        return AppDatabaseText.Companion.getInstance(app).textDao();
    }

    // ---- translating ----

    @Test
    public void withTheOfflineModelGoodMorningTranslatesToUrduWhileTyping() throws Exception {
        // no web stand-in runs: the answer can only come from the on-device model
        ActivityTranslator a = translated("good morning");
        assertEquals(GOOD_MORNING_UR, text(a, R.id.tv_translator_targettxt));
    }

    @Test
    public void withoutTheModelGoTranslatesGoodMorningOnline() throws Exception {
        server = startServer();
        ActivityTranslator a = start();
        ((EditText) a.findViewById(R.id.et_translator_text)).setText("good morning");
        shadowOf(Looper.getMainLooper()).idle();
        // Without the model, typing only shows the Go button and leaves the result empty until the
        // button is tapped.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvTranslatorGo).getVisibility());
        assertEquals("", text(a, R.id.tv_translator_targettxt));

        a.findViewById(R.id.tvTranslatorGo).performClick();
        waitFor(() -> GOOD_MORNING_UR.equals(text(a, R.id.tv_translator_targettxt)));
    }

    @Test
    public void aFailedOnlineTranslationSaysSo() throws Exception {
        // With the port free the request fails; the activity then writes "failed" as the result
        // and shows a toast.
        serviceStopped();
        ActivityTranslator a = start();
        ((EditText) a.findViewById(R.id.et_translator_text)).setText("good morning");
        a.findViewById(R.id.tvTranslatorGo).performClick();
        waitFor(() -> "failed".equals(text(a, R.id.tv_translator_targettxt)));
        assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theModelIsDownloadedOnWifiOnly() throws Exception {
        model("ur"); // the English half is still missing
        server = startServer();
        ActivityTranslator a = start();
        EditText source = a.findViewById(R.id.et_translator_text);
        File english = new File(app.getFilesDir(), "mlkit_models/translate-en");

        source.setText("good morning"); // mobile data: no download, the online service answers
        waitFor(() -> GOOD_MORNING_UR.equals(text(a, R.id.tv_translator_targettxt)));
        assertFalse(english.exists());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes connected Wi-Fi the active network; after the next translation the English marker
        // exists, showing the missing model was fetched only now.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        source.setText("good evening");
        waitFor(() -> "اچھا شام".equals(text(a, R.id.tv_translator_targettxt)));
        assertTrue(english.exists());
    }

    // ---- languages ----

    /** Opens the picker the translator asks for, taps the row at position (if any) and the check mark. */
    private Activity pick(ActivityTranslator a, int languageView, int position) {
        // Tapping a language label starts ActivityLanguage for a result; the started intent is
        // checked and then used to build the picker.
        a.findViewById(languageView).performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityLanguage.class.getName(), asked.getComponent().getClassName());
        ActivityLanguage picker = Robolectric.buildActivity(ActivityLanguage.class, asked).setup().get();
        if (position >= 0) {
            RecyclerView list = picker.findViewById(R.id.rv_language);
            // Scrolls to the row and lays the list out at 1080 by 1920, so the holder at that
            // position is bound before its label is clicked.
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.tv_rowlanguage_lang).performClick();
        }
        TextView title = picker.findViewById(R.id.tv_language_title);
        // An ACTION_DOWN 5 px inside the title's right edge, at y 10, is what closes the picker;
        // isFinishing below checks that it did.
        float x = title.getRight() - 5;
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        assertTrue(picker.isFinishing());
        int result = shadowOf(picker).getResultCode();
        // Passes back only the picker's result code, with no data intent.
        shadowOf(a).receiveResult(asked, result, null);
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void anotherTargetLanguageAndASwapAreRemembered() {
        ActivityTranslator a = start();
        // The defaults are English as source and Urdu as target.
        assertEquals("English", text(a, R.id.tv_translator_srclang));
        assertEquals("Urdu", text(a, R.id.tv_translator_tgtlang));

        // Position 3 in the target list is Arabic, as the next assert shows.
        pick(a, R.id.tv_translator_tgtlang, 3);
        assertEquals("Arabic", text(a, R.id.tv_translator_tgtlang));

        // The toggle swaps both labels, and a new activity shows the swapped pair, so the swap is
        // saved.
        a.findViewById(R.id.img_translator_toggle).performClick();
        assertEquals("Arabic", text(a, R.id.tv_translator_srclang));
        assertEquals("English", text(a, R.id.tv_translator_tgtlang));

        ActivityTranslator again = start();
        assertEquals("Arabic", text(again, R.id.tv_translator_srclang));
        assertEquals("English", text(again, R.id.tv_translator_tgtlang));
    }

    @Test
    public void theSourcePickerOffersAutoWhichCannotBeSwapped() {
        ActivityTranslator a = start();
        Activity picker = pick(a, R.id.tv_translator_srclang, -1); // closed unchanged
        assertEquals("English", text(picker, R.id.tv_language_selected)); // index 20 shown past "Auto"
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Closing the picker without a choice writes no indexSrcLang.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("indexSrcLang"));

        pick(a, R.id.tv_translator_srclang, 0);
        // The "Auto" row at position 0 saves index -1, one below the language indexes, matching
        // the offset the earlier comment describes.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("indexSrcLang", 0));
        assertEquals("Auto", text(a, R.id.tv_translator_srclang));

        // With "Auto" as source the toggle changes nothing.
        a.findViewById(R.id.img_translator_toggle).performClick();
        assertEquals("Auto", text(a, R.id.tv_translator_srclang));
        assertEquals("Urdu", text(a, R.id.tv_translator_tgtlang));
    }

    // ---- arriving from other apps ----

    @Test
    public void textSharedFromAnotherAppLandsInTheTranslator() {
        // The shared text travels inside an ACTION_SEND intent, which is forwarded to the
        // translator as EXTRA_INTENT.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "good morning");
        // what Splash starts once its installer check has passed
        Intent forwarded = new Intent(app, ActivityTranslator.class).putExtra(Intent.EXTRA_INTENT, send)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityTranslator a = start(forwarded);
        assertEquals("good morning", text(a, R.id.et_translator_text));
    }

    @Test
    public void textSelectedInAnotherAppIsTranslated() throws Exception {
        server = startServer();
        // Selected text arrives as EXTRA_PROCESS_TEXT; unlike typed text it is translated online
        // at once, without a tap on Go.
        Intent process = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "good morning").setClass(app, ActivityTranslator.class);
        ActivityTranslator a = start(process);
        assertEquals("good morning", text(a, R.id.et_translator_text));
        waitFor(() -> GOOD_MORNING_UR.equals(text(a, R.id.tv_translator_targettxt)));

        a.onBackPressed(); // the session closes into the app after its interstitial
        // Polls because the next activity starts only after delayed work has run.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBookmarkedPairFromTheOverlayLandsAndTheToggleRemovesIt() throws Exception {
        // A stored bookmark of type "sentence" whose pair matches the SOURCE and TARGET extras
        // opened below.
        Text saved = new Text();
        saved.setSearchedText("good evening");
        saved.setMeaning("شام بخیر");
        saved.setType("sentence");
        texts().insertBookmark(saved);
        ActivityTranslator a = start(new Intent(app, ActivityTranslator.class)
                .putExtra("SOURCE", "good evening").putExtra("TARGET", "شام بخیر"));
        assertEquals("good evening", text(a, R.id.et_translator_text));
        assertEquals("شام بخیر", text(a, R.id.tv_translator_targettxt));

        ImageView toggle = a.findViewById(R.id.img_translator_favtgt);
        // The lookup runs off the main thread, so the test polls until the filled icon shows the
        // pair was found; the click then deletes it.
        waitFor(() -> shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.ic_fav_fill_new);
        toggle.performClick();
        waitFor(() -> texts().getAll().isEmpty());
    }

    @Test
    public void spokenTextFillsTheSource() throws Exception {
        installHandler(app, RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ActivityTranslator a = start();
        a.findViewById(R.id.tv_translator_voice).performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("en-US", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // Two candidates are returned; only the first fills the source.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("good morning", "good mourning")));
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, heard);
        assertEquals("good morning", text(a, R.id.et_translator_text));
        // No model markers exist here, so the Go button shows instead of an automatic translation.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvTranslatorGo).getVisibility());
    }

    // ---- result actions ----

    @Test
    public void theBookmarkToggleStoresAndRemovesThePair() throws Exception {
        ActivityTranslator a = translated("good morning");
        a.findViewById(R.id.img_translator_favtgt).performClick();
        // The toggle stores the pair as type "sentence" with the translation as meaning, source
        // "en" and target "ur".
        waitFor(() -> texts().getWord("good morning", "sentence") != null);
        Text stored = texts().getWord("good morning", "sentence");
        assertArrayEquals(new String[]{GOOD_MORNING_UR, "en", "ur"},
                new String[]{stored.getMeaning(), stored.getSource(), stored.getTarget()});

        a.findViewById(R.id.img_translator_favtgt).performClick();
        waitFor(() -> texts().getWord("good morning", "sentence") == null);
    }

    @Test
    public void aTextOver80CharactersIsNotBookmarked() throws Exception {
        String longText = "good morning good morning good morning good morning good morning good morning goo";
        // 81 characters, one over the 80 the toast refers to.
        assertEquals(81, longText.length());
        ActivityTranslator a = translated(longText);
        a.findViewById(R.id.img_translator_favtgt).performClick();
        assertEquals("Long phrases can't be bookmarked", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any background insert time to run before asserting that none
        // happened.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts().getAll().isEmpty());
    }

    @Test
    public void theTextIsSpokenInPiecesUnder100Characters() throws Exception {
        List<String> urls = recordAudio();
        ActivityTranslator a = translated(STORY);
        a.findViewById(R.id.img_translator_speaksrc).performClick(); // first the interstitial, then the speech
        // Waits until the progress view is hidden and all three piece URLs have been recorded.
        waitFor(() -> a.findViewById(R.id.rl_translator_progress).getVisibility() == View.GONE && urls.size() == 3);

        List<String> pieces = new ArrayList<>();
        for (String url : urls) {
            Uri uri = Uri.parse(url);
            // Each piece is spoken in English, the source language.
            assertEquals("en", uri.getQueryParameter("tl"));
            String piece = uri.getQueryParameter("q");
            assertTrue(piece, piece.length() < 100);
            pieces.add(piece);
        }
        // Joining the pieces with single spaces gives back the story, so each split falls on a
        // space and only that space is dropped.
        assertEquals(STORY, String.join(" ", pieces));
    }

    @Test
    public void aTextWithoutSpacesIsSpokenInPiecesToo() throws Exception {
        List<String> urls = recordAudio();
        String text = STORY.replace(" ", ""); // as in a language written without spaces
        ActivityTranslator a = translated(text);
        a.findViewById(R.id.img_translator_speaksrc).performClick();
        // Without spaces the text still comes in two pieces whose plain concatenation gives back
        // every character.
        waitFor(() -> a.findViewById(R.id.rl_translator_progress).getVisibility() == View.GONE && urls.size() == 2);
        assertEquals(text, Uri.parse(urls.get(0)).getQueryParameter("q") + Uri.parse(urls.get(1)).getQueryParameter("q"));
    }

    @Test
    public void afterAPieceFailsToLoadTheLoadedOnesPlayAndSpeakingWorksAgain() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer in the order it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The second player gets a preparation delay of -1, so in ShadowMediaPlayer it never
        // prepares; every other player prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, players.size() == 2 ? -1 : 0));
        ActivityTranslator a = translated(STORY);
        a.findViewById(R.id.img_translator_speaksrc).performClick();
        waitFor(() -> players.size() == 2);
        // An error on the stuck second player must not stop the first one, which is still playing.
        shadowOf(players.get(1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(players.get(0).isPlaying());

        waitFor(() -> shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.STARTED); // played to its end
        a.findViewById(R.id.img_translator_speaksrc).performClick();
        // A third player is created, so a new tap starts speaking again after the failure.
        assertEquals(3, players.size());
    }

    @Test
    public void fullScreenShareCopyAndClear() throws Exception {
        ActivityTranslator a = translated("good morning");
        EditText source = a.findViewById(R.id.et_translator_text);
        TextView target = a.findViewById(R.id.tv_translator_targettxt);

        a.findViewById(R.id.img_translator_fulltgt).performClick();
        // Full screen sets eight max lines on both text views; a second tap sets the source's max
        // lines back to its line count.
        assertEquals(8, source.getMaxLines());
        assertEquals(8, target.getMaxLines());
        a.findViewById(R.id.img_translator_fulltgt).performClick();
        assertEquals(source.getLineCount(), source.getMaxLines());

        a.findViewById(R.id.img_translator_sharetgt).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The share intent is wrapped in a chooser; its text starts with the translation and a
        // newline, with more text after it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(GOOD_MORNING_UR + "\n"));
        // what this app shared comes back without its footer
        ActivityTranslator back = start(new Intent(app, ActivityTranslator.class).putExtra(Intent.EXTRA_INTENT, share));
        assertEquals(GOOD_MORNING_UR, text(back, R.id.et_translator_text));

        a.findViewById(R.id.img_translator_copytgt).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the translation on the clipboard as the first clip item.
        assertEquals(GOOD_MORNING_UR, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.img_translator_clear).performClick();
        assertEquals("", source.getText().toString());
        assertEquals("", target.getText().toString());
        // Clear empties both fields and hides the result panel.
        assertEquals(View.GONE, a.findViewById(R.id.rl_translator_target).getVisibility());
    }

    @Test
    public void theBundledBookmarkDatabaseIsCopiedOnce() throws Exception {
        // The bundled database is copied under this name into filesDir.
        File copy = new File(app.getFilesDir(), "bookmarks_translator");
        byte[] bundled;
        try (InputStream in = app.getResources().openRawResource(R.raw.bookmarks_translator)) {
            bundled = in.readAllBytes();
        }
        start();
        // The copy is made in the background, so the test polls until the file reaches the bundled
        // size before comparing bytes.
        waitFor(() -> copy.length() == bundled.length);
        assertArrayEquals(bundled, Files.readAllBytes(copy.toPath()));

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // A marker row in recent and 100 added bookmark rows; if the database were copied
            // again, these rows would be gone.
            db.execSQL("INSERT INTO recent (word) VALUES (?)", new Object[]{"kept"});
            for (int i = 0; i < 100; i++) {
                db.execSQL("INSERT INTO bookmarks_translator (word) VALUES (?)", new Object[]{"w" + i});
            }
        }
        start(); // the current version is not copied again
        // The sleep and idle give a second copy time to happen; the marker row still being there
        // shows the file was not replaced.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "recent", "word = ?", new String[]{"kept"}));
        }

        // At 100 bookmarks one row makes room for the new one.
        UrduDictionaryWord bookmark = new UrduDictionaryWord();
        bookmark.setWord("good morning");
        bookmark.setMeaning(GOOD_MORNING_UR);
        // Saving returns 2 in this case, and the table still holds 100 rows afterwards, so one old
        // row was removed to make room.
        assertEquals(2, DictionaryLocalDataSource.getInstance(app).saveBookmarks(app, "bookmarks_translator", bookmark));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(100, android.database.DatabaseUtils.queryNumEntries(db, "bookmarks_translator"));
        }
    }
}
