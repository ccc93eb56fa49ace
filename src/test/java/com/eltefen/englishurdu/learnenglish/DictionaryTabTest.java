/*
 * Robolectric tests that drive MainActivity's dictionary tab through its real views and check the
 * intents, toasts, dialogs, preferences and files that result. Each test starts from setUp, which
 * marks the offline-model offer as already answered in the default preferences. Most tests then
 * call start(), which builds the activity and pumps the main looper until the search field is
 * enabled. Only after that may the view helpers run, since they all read from main. started() pops
 * the queue of launched intents, so each test reads them in the order the app fired them.
 */
package com.eltefen.englishurdu.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.bottom_nav.FragmentDictionary;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityGrammar;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivitySpeech;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityTranslator;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ocr.TranslateLive;
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord;
import com.eltefen.englishurdu.learnenglish.appdict.overlay.MyAccessibilityService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The dictionary tab (FragmentDictionary in MainActivity), issue 3. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTabTest {
    /**
     * Fetched fresh in setUp for every test; the preferences, files, package manager and settings
     * shadows below all hang off it.
     */
    private Application app;
    /**
     * The activity under test; helpers look views up here, so they need start() or a direct build
     * first, and a second start() silently retargets them.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The offline-model offer is answered once; only its own test sees it.
        prefs().putBoolean("offlinePackage", true).commit();
    }

    /**
     * A new editor on each call, so every chain must end in commit(); the activity reads these
     * values when it is built, so changes must precede start().
     */
    private android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /**
     * Polls a condition for up to 10 s, idling the main looper before each check so work posted
     * back from background threads (file copy, recents save) actually runs; the loop sleeps 20 ms
     * between checks.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Idling first lets a condition already satisfied by queued main-thread work pass without
        // any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            // Past the deadline this assertion fails the test instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts MainActivity as Splash forwards to it and waits until search is on. */
    private MainActivity start() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The field stays disabled while the dictionary files are being copied, so waiting here
        // makes later typing hit loaded data.
        waitFor(() -> search().isEnabled());
        return main;
    }

    private EditText search() {
        return main.findViewById(R.id.etSearch);
    }

    private TextView next() {
        return main.findViewById(R.id.tv_dictionary_next);
    }

    /**
     * No looper idle follows, so the callers' assertions count on the list being updated within
     * setText.
     */
    private void type(String text) {
        search().setText(text);
    }

    /** The words the result list shows, in order. */
    private List<String> rows() {
        RecyclerView rv = main.findViewById(R.id.rv_dictionary);
        List<String> words = new ArrayList<>();
        // A hidden list, as while the no-match offer shows, reads as no results.
        if (rv.getVisibility() != View.VISIBLE) return words;
        // Children exist only after layout, so the list is measured and laid out at 1080×1920; a
        // result list longer than that screen would be cut to its visible rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            words.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_rowdictionary_word)).getText().toString());
        }
        return words;
    }

    private void tapRow(String word) {
        RecyclerView rv = main.findViewById(R.id.rv_dictionary);
        // rows() lays the list out again, so index i is the child holding that word.
        int i = rows().indexOf(word);
        assertTrue(word + " is listed", i >= 0);
        // The click is sent to the word view inside the row, not the row itself.
        rv.getChildAt(i).findViewById(R.id.tv_rowdictionary_word).performClick();
    }

    private void click(int id) {
        // Asserting performClick proves a listener is attached; the idle then runs whatever the
        // click posted.
        assertTrue(main.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Each call removes the intent it returns, so repeated calls walk the launch queue and
        // null means nothing further was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private List<String> recent() {
        List<String> words = new ArrayList<>();
        // Recents live in the store named "bookmarks"; the tests expect them newest first.
        for (UrduDictionaryWord w : DictionaryLocalDataSource.getInstance(app).getRecent(app, "bookmarks")) {
            words.add(w.getWord());
        }
        return words;
    }

    /** A tap on the search field's end icon (mic while empty, close otherwise). */
    private boolean tapEndIcon() {
        EditText et = search();
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at x = getRight() - 1 and y = 10; because getRight() is in
        // parent coordinates, this hits the field's last pixel column only while the field starts
        // at its parent's left edge.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, et.getRight() - 1, 10, 0);
        return et.dispatchTouchEvent(up);
    }

    /** The user's answer to the camera permission request that the app has just made. */
    private void answerCamera(boolean grant) {
        // Robolectric records a permission request as a started intent with
        // ACTION_REQUEST_PERMISSIONS, so this also proves the app asked.
        Intent ask = started();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        // The grant is stored before the result arrives so a later permission check agrees with
        // the answer delivered below.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The two extras carry the permission names and their matching results, the form the
        // activity receives from a real permission dialog.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunCopyKeepsSearchOffUntilItEnds() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is queued in held instead of running, so the test can see the screen
        // while the copy is still pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertFalse(search().isEnabled());
        // z_dictionary, the last letter file, is absent until the copy runs.
        assertFalse(new File(app.getFilesDir(), "z_dictionary").exists());

        // Exactly one queued task: the copy.
        assertEquals(1, held.size());
        // The copy runs on the test thread; the idle then delivers its completion on the main
        // thread.
        held.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search().isEnabled());
        // One file per letter, 26 in all, plus the bookmarks store checked next.
        for (char c = 'a'; c <= 'z'; c++) {
            assertTrue(new File(app.getFilesDir(), c + "_dictionary").exists());
        }
        assertTrue(new File(app.getFilesDir(), "bookmarks").exists());

        // Once copied, a new start searches at once and copies nothing again.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertTrue(search().isEnabled());
        // An empty queue shows the second start scheduled no copy.
        assertTrue(held.isEmpty());
    }

    @Test
    public void typingAbListsTheAWordsThatBeginSo() throws Exception {
        start();
        type("ab");
        // Exact order matters: the list keeps the dictionary's order, not the tap or match order.
        assertEquals(Arrays.asList("able", "about", "above", "abroad"), rows());
        assertEquals(View.GONE, next().getVisibility());
    }

    @Test
    public void queryIsTrimmedAndCaseFreeAndRunsOnEveryEdit() throws Exception {
        start();
        // " AB " must behave like "ab": surrounding spaces are dropped and case is ignored.
        type(" AB ");
        assertEquals(Arrays.asList("able", "about", "above", "abroad"), rows());
        type("ab");
        // Appending also fires the watcher, giving "abo", which leaves only about and above.
        search().getText().append("o");
        assertEquals(Arrays.asList("about", "above"), rows());
        type("bo");
        assertEquals(Arrays.asList("book", "boy"), rows());
    }

    @Test
    public void queryWithNoMatchShowsTheTypedTextForNext() throws Exception {
        start();
        // The offer shows the raw text, trailing space and capital kept, even though the search
        // trimmed and lowercased it.
        type("Abzz ");
        assertEquals(View.VISIBLE, next().getVisibility());
        assertEquals("Abzz ", next().getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.rv_dictionary).getVisibility());
        // A query that starts with no letter has no dictionary to look in.
        type("1ab");
        assertEquals("1ab", next().getText().toString());
        // A match again hides the offer and shows the list.
        type("ab");
        assertEquals(View.GONE, next().getVisibility());
        // The same four rows as the plain "ab" search.
        assertEquals(4, rows().size());
    }

    @Test
    public void emptyFieldShowsNoResults() throws Exception {
        start();
        type("ab");
        // Clearing the field empties the list rather than leaving old results.
        type("");
        assertEquals(Collections.emptyList(), rows());
        type("abzz");
        type("");
        // After a no-match query, clearing hides the offer, blanks its text and shows the (empty)
        // list again.
        assertEquals(View.GONE, next().getVisibility());
        assertEquals("", next().getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rv_dictionary).getVisibility());
    }

    @Test
    public void tappingAResultOpensItsMeaningAndAddsItToRecents() throws Exception {
        start();
        type("ab");
        tapRow("about");
        Intent intent = started();
        assertEquals(ActivityMeaning.class.getName(), intent.getComponent().getClassName());
        Text word = (Text) intent.getSerializableExtra("word");
        assertEquals("about", word.getSearchedText());
        // The meaning comes from the copied dictionary file, not from the row's view.
        assertEquals("کے بارے میں", word.getMeaning());
        // The recent word is saved off the main thread, so it is polled rather than read at once.
        waitFor(() -> recent().contains("about"));
    }

    @Test
    public void recentsKeepEachWordOnceNewestFirst() throws Exception {
        start();
        type("ab");
        tapRow("able");
        waitFor(() -> recent().equals(Collections.singletonList("able")));
        tapRow("about");
        waitFor(() -> recent().equals(Arrays.asList("about", "able")));
        // Tapping an existing word moves it to the front rather than adding a duplicate.
        tapRow("able");
        waitFor(() -> recent().equals(Arrays.asList("able", "about")));
    }

    @Test
    public void recentsHoldAtMostFiftyWordsDroppingTheOldest() throws Exception {
        start();
        DictionaryLocalDataSource source = DictionaryLocalDataSource.getInstance(app);
        // 51 saves, w0 to w50; with a cap of 50 the first one, w0, is dropped and the newest, w50,
        // leads.
        for (int i = 0; i <= 50; i++) {
            Text t = new Text();
            t.setSearchedText("w" + i);
            t.setMeaning("m" + i);
            source.saveRecentWord(app, t, "bookmarks");
        }
        List<String> words = recent();
        assertEquals(50, words.size());
        assertEquals("w50", words.get(0));
        assertFalse(words.contains("w0"));
    }

    @Test
    public void nextSendsAPhraseToTheTranslatorAndAWordToItsMeaning() throws Exception {
        start();
        // A multi-word query goes to the translator as the WORD string extra.
        type("good morning sir");
        click(R.id.tv_dictionary_next);
        Intent intent = started();
        assertEquals(ActivityTranslator.class.getName(), intent.getComponent().getClassName());
        assertEquals("good morning sir", intent.getStringExtra("WORD"));

        // The trailing space in "abzz " does not make it a phrase: it opens the meaning screen
        // with a Text whose meaning is null.
        type("abzz ");
        click(R.id.tv_dictionary_next);
        intent = started();
        assertEquals(ActivityMeaning.class.getName(), intent.getComponent().getClassName());
        Text word = (Text) intent.getSerializableExtra("word");
        assertEquals("abzz ", word.getSearchedText());
        assertNull(word.getMeaning());
    }

    @Test
    public void micStartsSpeechRecognitionAndItsFirstResultFillsTheField() throws Exception {
        // A fake recognizer activity is registered so the app finds something to handle
        // ACTION_RECOGNIZE_SPEECH; without it the mic shows a toast instead.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "test.recognizer";
        recognizer.activityInfo.name = "test.recognizer.Listen";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        start();

        // With the field empty, the end icon acts as the mic.
        assertTrue(tapEndIcon());
        Intent asked = started();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("abroad", "about")));
        // Only the first result, "abroad", is used; "about" is ignored, and the search then runs
        // on it.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, heard);
        assertEquals("abroad", search().getText().toString());
        assertEquals(Collections.singletonList("abroad"), rows());
    }

    @Test
    public void endIconClearsTextAndMicNeedsARecognizer() throws Exception {
        start();
        type("ab");
        // With text present, the same icon clears the field and the list.
        assertTrue(tapEndIcon());
        assertEquals("", search().getText().toString());
        assertEquals(Collections.emptyList(), rows());

        // Now empty, the icon is the mic again, but no recognizer is registered here, so nothing
        // starts and a toast explains.
        assertTrue(tapEndIcon());
        assertNull(started());
        assertEquals(app.getString(R.string.speach_to_text_lib_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutsOpenSpeechGrammarCameraAndTranslator() throws Exception {
        start();
        click(R.id.btnDictVoice);
        Intent speech = started();
        assertEquals(ActivitySpeech.class.getName(), speech.getComponent().getClassName());
        // A cancelled result is delivered so the speech request is answered before the next
        // shortcut.
        shadowOf(main).receiveResult(speech, Activity.RESULT_CANCELED, null);

        // Grammar may wait for an interstitial to be shown and dismissed first.
        click(R.id.btnGrammer);
        // Polled rather than read at once, because the grammar screen may only start after the
        // interstitial path ends.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ActivityGrammar.class.getName(), started().getComponent().getClassName());

        click(R.id.btn_dictionary_camera);
        answerCamera(true);
        assertEquals(TranslateLive.class.getName(), started().getComponent().getClassName());

        click(R.id.btn_dictionary_translate);
        Intent intent = started();
        assertEquals(ActivityTranslator.class.getName(), intent.getComponent().getClassName());
        // This flag sets the translate shortcut apart from the next-offer path, which passes WORD
        // instead.
        assertTrue(intent.getBooleanExtra("TRANSLATOR_PRESSED", false));
    }

    @Test
    public void refusedCameraIsAskedAgainOrSentToSettings() throws Exception {
        start();
        // With a rationale due, a refusal shows the app's own explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(R.id.btn_dictionary_camera);
        answerCamera(false);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The positive button asks again, which answerCamera below confirms by finding a new
        // permission request.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No rationale left: the snackbar leads to the app's settings, and the return re-checks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answerCamera(false);
        // The snackbar is attached to the window, so it is found through the decor view.
        View action = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        action.performClick();
        // Let the snackbar finish leaving, so the shared SnackbarManager holds none after this test.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(action.isAttachedToWindow());
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Coming back from settings without a grant starts nothing and shows the refusal toast.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(started());
        assertEquals("Camera permission not granted", ShadowToast.getTextOfLatestToast());
        // With the grant held, the camera opens at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.btn_dictionary_camera);
        assertEquals(TranslateLive.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void offlineModelIsOfferedWhileOfflinePackageIsFalse() throws Exception {
        start();
        // setUp marked the offer answered, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        // Removing the key brings the offer back on the next activity start.
        prefs().remove("offlinePackage").commit();
        start();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        ((CheckBox) offer.findViewById(R.id.cb_download_model)).setChecked(true);
        offer.findViewById(R.id.btn_download_model_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("offlinePackage", false));
        // Ticking the box and pressing Done leaves the Urdu ("ur") translation model reported as
        // downloaded.
        assertTrue(RemoteModelManager.getInstance().isModelDownloaded(
                new TranslateRemoteModel.Builder("ur").build()).getResult());
    }

    @Test
    public void textSizeAndColourComeFromThePreferences() throws Exception {
        start();
        // getTextSize() is in pixels; dividing by scaledDensity gives sp, 18 sp by default.
        assertEquals(18f, next().getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals(Color.parseColor("#1565C0"), next().getCurrentTextColor());

        // Stored values 4 and 3 yield 22 sp and #C62828 on the next start, as the assertions below
        // show.
        prefs().putInt("fontSize", 4).putInt("fontColor", 3).commit();
        start();
        assertEquals(22f, next().getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals(Color.parseColor("#C62828"), next().getCurrentTextColor());
    }

    @Test
    public void screenTranslateAsksForOverlayThenAccessibility() throws Exception {
        start();
        TextView magic = main.findViewById(R.id.tvMagic);
        assertEquals(View.VISIBLE, magic.getVisibility());
        // Without overlay or accessibility access, the tap only expands the bottom sheet that asks
        // for them.
        click(R.id.tvMagic);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(main.findViewById(R.id.bottomSheet)).getState());

        // The first tap requests overlay access; the grant is faked through ShadowSettings before
        // the result returns.
        click(R.id.btnPermission);
        Intent overlay = started();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null);

        // With overlay access held, the same button now opens accessibility settings instead.
        click(R.id.btnPermission);
        Intent access = started();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, access.getAction());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The service is enabled by listing it in package/class form, the format Android uses for
        // this setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibilityService.class.getName());
        shadowOf(main).receiveResult(access, Activity.RESULT_OK, null);

        // Once both are held, the magic button hides and the preferences record that screen
        // translation is running.
        assertEquals(View.GONE, magic.getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("runtimeTranslate", false));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("stopped", true));
    }

    @Test
    public void magicButtonHiddenByItsTapCanBeShownAgain() throws Exception {
        // Both accesses are granted before start, so the tap goes straight to hiding the button.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibilityService.class.getName());
        start();
        TextView magic = main.findViewById(R.id.tvMagic);
        click(R.id.tvMagic);
        // A second of looper time lets the hide animation finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, magic.getVisibility());
        // the service's show state
        new FragmentDictionary.MyMagicReceiver().onReceive(app, new Intent(Intent.ACTION_MAIN).putExtra("State", "0"));
        // A fresh receiver instance, not one the app registered, still restores the button; alpha
        // 1 and translation 0 show the hide animation was fully undone.
        assertEquals(View.VISIBLE, magic.getVisibility());
        assertEquals(1f, magic.getAlpha(), 0);
        assertEquals(0f, magic.getTranslationY(), 0);
    }
}
