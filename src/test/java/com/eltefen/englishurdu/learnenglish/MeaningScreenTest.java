/*
 * Robolectric tests that start ActivityMeaning with intents like those the dictionary tab and
 * Splash send, then check its meaning and web tabs, notes, bookmarks, text-to-speech and
 * offline-model downloads. open builds the db.Text extra and brings the screen up. fragment, page
 * and text locate a tab's fragment and read its TextViews, polling with TranslatorTest's waitFor.
 * Tests that need web content first start TranslatorTest's WebStandIn server, and the @After
 * method stops it. Each @Before resets the AppDatabaseText singleton. download and
 * completeDownloads take the DownloadManager's place: they copy each pending request's URI into
 * its destination and broadcast completion, so the offline tabs can be tested end to end.
 */
package com.eltefen.englishurdu.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.eltefen.englishurdu.learnenglish.TranslatorTest.startServer;
import static com.eltefen.englishurdu.learnenglish.TranslatorTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseText;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentAntonym;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentCollins;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentMean;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentSynonym;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentThesaurus;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentWordDict;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentWordNet;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityDownload;
import com.eltefen.stubs.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;

/** Issue 6: the meaning screen as the dictionary tab, Splash and the download screen drive it. */
@RunWith(RobolectricTestRunner.class)
public class MeaningScreenTest {
    /**
     * The Robolectric application, used for the files directories, the text database, the package
     * manager and system services.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that call startServer; JUnit makes a new instance for each test, so it is
     * null elsewhere.
     */
    WebStandIn server;

    @Before
    public void freshTexts() {
        AppDatabaseText.Companion.destroyInstance(); // singleton, while filesDir changes per test
    }

    @After
    public void stopServer() {
        // The null check lets tests that never started a server finish without error.
        if (server != null) server.stop();
    }

    // ---- tiny helpers ----

    /** The intent FragmentDictionary sends for a result or a typed word ("word" = a db.Text). */
    static ActivityMeaning open(String word, String meaning) {
        // The screen reads this object from the "word" extra; a null meaning makes it find one
        // itself, as the translation tests show.
        Text text = new Text();
        text.setSearchedText(word);
        text.setMeaning(meaning);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMeaning.class).putExtra("word", text);
        // setup runs the lifecycle up to a visible activity, and idling the main looper then runs
        // posted work, such as the pagers creating their first fragments, before callers look them
        // up.
        ActivityMeaning a = Robolectric.buildActivity(ActivityMeaning.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Returns the first attached fragment of that type, or null while its pager has not
        // created it yet, which is why page polls.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f;
        return null;
    }

    /** Selects a tab's page so that its fragment is created, and returns the fragment's view. */
    static View page(FragmentActivity a, int pager, int position, Class<? extends Fragment> type) {
        ((ViewPager2) a.findViewById(pager)).setCurrentItem(position, false);
        // Polls until the chosen page's fragment exists and has inflated its view, because the
        // page change does not hand back a ready view.
        waitFor(() -> fragment(a, type) != null && fragment(a, type).getView() != null);
        return fragment(a, type).getView();
    }

    /**
     * Throws if the id is absent under root or is not a TextView, so a wrong id fails the test at
     * once.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the row stored for this word under type "word", the type the bookmark test expects the
     * screen to save; null when there is none.
     */
    Text bookmarked(String word) {
        return AppDatabaseText.Companion.getInstance(app).textDao().getWord(word, "word");
    }

    // ---- the jobs ----

    @Test
    public void aBundledWordShowsItsMeaningPronunciationAndTheWebTabs() throws Exception {
        // The pronunciation and the three web tabs load from this server.
        server = startServer();
        ActivityMeaning a = open("good", "اچھا");
        // The heading shows the word with its first letter capitalised, so "good" becomes "Good".
        assertEquals("Good", ((TextView) a.findViewById(R.id.tv_meaning_word)).getText().toString());
        // The meaning carried in the intent appears in FragmentMean at once, with no lookup.
        assertEquals("اچھا", text(fragment(a, FragmentMean.class).getView(), R.id.tvMeaning));

        // The pronunciation arrives later, so the test polls for the word followed by its IPA.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.tvPronunciation).equals("good/ɡʊd/"));
        // Pages 1 to 3 of the top pager are the WordDict, Collins and WordNet tabs, each fetched
        // from the server.
        View dict = page(a, R.id.viewPagerTop, 1, FragmentWordDict.class);
        waitFor(() -> text(dict, R.id.tvWordDict).contains("1. pleasant, acceptable or of high quality"));
        assertTrue(text(dict, R.id.tvWordDict).contains("We had a good time at the party."));

        View collins = page(a, R.id.viewPagerTop, 2, FragmentCollins.class);
        String c = text(collins, R.id.tvCollins);
        // The Collins text opens with the part of speech in capitals and three line breaks, then
        // numbered senses, each with two spaces before its example.
        assertTrue(c, c.startsWith("ADJECTIVE \n\n\n1. pleasant, acceptable or of high quality  We had a good time at the party."));
        assertTrue(c, c.contains("2. kind and morally right  He is a good man who helps everyone."));

        View net = page(a, R.id.viewPagerTop, 3, FragmentWordNet.class);
        waitFor(() -> text(net, R.id.tvWordNet).startsWith("Adjective: good\n1. (adj) good, fine, nice, excellent"));
        assertTrue(text(net, R.id.tvWordNet).contains("\"We had a good time at the party.\" \nAntonyms: bad, poor, evil"));
    }

    @Test
    public void theDailyWordForwardedBySplashIsShown() throws Exception {
        server = startServer();
        Intent notification = new Intent().putExtra("WORD", "morning"); // what Splash received
        Intent forwarded = new Intent(app, ActivityMeaning.class) // what Splash.nextActivity builds
                .putExtra(Intent.EXTRA_INTENT, notification).putExtra("WORD", notification.getStringExtra("WORD"));
        ActivityMeaning a = Robolectric.buildActivity(ActivityMeaning.class, forwarded).setup().get();
        // The screen also takes a plain "WORD" string in place of a db.Text and stays open.
        assertFalse(a.isFinishing());
        assertEquals("Morning", ((TextView) a.findViewById(R.id.tv_meaning_word)).getText().toString());
        View mean = fragment(a, FragmentMean.class).getView();
        // This word arrives with no meaning, so the test polls until the lookup fills one in.
        waitFor(() -> text(mean, R.id.tvMeaning).equals("صبح"));
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.tvPronunciation).equals("morning/ˈmɔːnɪŋ/"));
    }

    @Test
    public void afterARotationTheTabsShowTheWordAgain() {
        Text text = new Text();
        text.setSearchedText("good");
        text.setMeaning("اچھا");
        // The controller is kept so that the same screen can be recreated below.
        ActivityController<ActivityMeaning> screen = Robolectric.buildActivity(ActivityMeaning.class,
                new Intent(app, ActivityMeaning.class).putExtra("word", text)).setup();
        screen.recreate(); // the pagers bring back the fragments they had
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the restored FragmentMean still shows the meaning from the original
        // intent.
        assertEquals("اچھا", text(fragment(screen.get(), FragmentMean.class).getView(), R.id.tvMeaning));
    }

    @Test
    public void aWordWithoutStoredMeaningIsTranslatedOnlineWhenTheModelIsMissing() throws Exception {
        server = startServer();
        ActivityMeaning a = open("evening", null); // "next" on a typed word sends no meaning
        View mean = fragment(a, FragmentMean.class).getView();
        // No model files exist here and the server is up, so the meaning has to come from the
        // online translation.
        waitFor(() -> text(mean, R.id.tvMeaning).equals("شام"));
    }

    @Test
    public void withTheOfflineModelTheWordIsTranslatedOnTheDevice() throws Exception {
        // Creates empty marker files for both "en" and "ur" under mlkit_models, which the test
        // treats as the on-device model being present.
        for (String language : new String[]{"en", "ur"}) {
            File marker = new File(app.getFilesDir(), "mlkit_models/translate-" + language);
            marker.getParentFile().mkdirs();
            assertTrue(marker.createNewFile());
        }
        ActivityMeaning a = open("evening", null); // no web stand-in: only the model can answer
        View mean = fragment(a, FragmentMean.class).getView();
        waitFor(() -> text(mean, R.id.tvMeaning).equals("شام"));
    }

    @Test
    public void aNoteIsAddedShownEditedAndDeleted() {
        ActivityMeaning a = open("good", "اچھا");
        // The notes database file that the screen keeps in filesDir.
        File noteDb = new File(app.getFilesDir(), "note");
        waitFor(noteDb::exists); // copied from R.raw.note in the background

        // With no note saved yet for the word, the dialog opens as "Add Note".
        Dialog d = openNote(a);
        assertEquals("Add Note", text(d.getWindow().getDecorView(), R.id.tvNoteTitle));
        ((EditText) d.findViewById(R.id.etNote)).setText("a good day");
        d.findViewById(R.id.tvNoteOpt).performClick(); // save
        // A successful save closes the dialog.
        assertFalse(d.isShowing());

        d = openNote(a);
        assertEquals("Note", text(d.getWindow().getDecorView(), R.id.tvNoteTitle));
        assertEquals("a good day", text(d.getWindow().getDecorView(), R.id.etNote));
        // A saved note reopens read-only, and it becomes editable through the menu's Edit item.
        assertFalse(d.findViewById(R.id.etNote).isEnabled());

        noteMenu(d, "Share");
        // The shared text is the word in capitals, a newline, then the note.
        assertTrue(sharedText(a).contains("GOOD\na good day"));
        noteMenu(d, "Edit");
        assertEquals("Edit Note", text(d.getWindow().getDecorView(), R.id.tvNoteTitle));
        ((EditText) d.findViewById(R.id.etNote)).setText("a very good day");
        d.findViewById(R.id.tvNoteOpt).performClick(); // save again
        // Reopening after the second save shows the edited text.
        d = openNote(a);
        assertEquals("a very good day", text(d.getWindow().getDecorView(), R.id.etNote));

        // Delete closes the dialog, and the next opening is back to the empty "Add Note" state.
        noteMenu(d, "Delete");
        assertFalse(d.isShowing());
        d = openNote(a);
        assertEquals("Add Note", text(d.getWindow().getDecorView(), R.id.tvNoteTitle));
        assertEquals("", text(d.getWindow().getDecorView(), R.id.etNote));
    }

    @Test
    public void theTabsCopyAndShareWhatTheyShow() {
        ActivityMeaning a = open("good", "اچھا");
        View mean = fragment(a, FragmentMean.class).getView();
        // Copying shows a "Copied" toast and puts the tab's text on the clipboard.
        mean.findViewById(R.id.imgCopy).performClick();
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("اچھا", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        mean.findViewById(R.id.imgShare).performClick();
        assertTrue(sharedText(a).contains("GOOD\nاچھا"));

        View dict = fragment(a, FragmentWordDict.class).getView(); // no web stand-in: nothing shown
        dict.findViewById(R.id.imgCopy).performClick();
        // Copying a tab that shows nothing raises an "Empty" toast instead.
        assertEquals("Empty", ShadowToast.getTextOfLatestToast());
    }

    /** The text of the share sheet that the screen just opened. */
    static String sharedText(Activity a) {
        // getNextStartedActivity consumes the recorded intent, so each share has to be read once,
        // in the order they happened.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent under EXTRA_INTENT, and that intent's EXTRA_TEXT
        // holds what was shared.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void anEmptyNoteIsNotSaved() {
        ActivityMeaning a = open("good", "اچھا");
        // Waits for the notes database, as the note test does, before opening the dialog.
        waitFor(new File(app.getFilesDir(), "note")::exists);
        Dialog d = openNote(a);
        d.findViewById(R.id.tvNoteOpt).performClick();
        assertEquals("Empty note", ShadowToast.getTextOfLatestToast());
        // Saving empty text raises an "Empty note" toast and leaves the dialog open.
        assertTrue(d.isShowing());
    }

    @Test
    public void theBookmarkToggleAddsAndRemovesTheWordInTexts() {
        ActivityMeaning a = open("good", "اچھا");
        View bookmark = a.findViewById(R.id.img_meaning_bookmark);
        waitFor(bookmark::isEnabled); // enabled once the stored state is known

        // The first click stores the word, and the database write is awaited by polling.
        bookmark.performClick();
        waitFor(() -> bookmarked("good") != null);
        Text saved = bookmarked("good");
        assertEquals("اچھا", saved.getMeaning());
        // The stored row keeps the meaning from the intent and has type "word".
        assertEquals("word", saved.getType());

        // A second click on the same toggle removes the row again.
        bookmark.performClick();
        waitFor(() -> bookmarked("good") == null);
    }

    @Test
    public void aBookmarkedWordIsShownAsBookmarkedAndCanBeRemoved() {
        Text text = new Text();
        text.setSearchedText("good morning");
        text.setMeaning("صبح بخیر");
        text.setType("sentence");
        // The bookmark is inserted under type "sentence" before the screen opens, so the screen
        // has to find it under that type.
        AppDatabaseText.Companion.getInstance(app).textDao().insertBookmark(text);

        ActivityMeaning a = open("good morning", "صبح بخیر");
        View bookmark = a.findViewById(R.id.img_meaning_bookmark);
        waitFor(bookmark::isEnabled);
        bookmark.performClick(); // it is known to exist, so this removes it
        // The removal is checked under the same "sentence" type it was inserted with.
        waitFor(() -> AppDatabaseText.Companion.getInstance(app).textDao().getWord("good morning", "sentence") == null);
    }

    @Test
    public void theWordIsSpokenWithTheDevicesTextToSpeech() {
        // Registers an activity that handles ACTION_CHECK_TTS_DATA, so the screen finds an engine
        // whose voice data it can check.
        ComponentName engine = new ComponentName("org.example.tts", "org.example.tts.Check");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(engine);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(engine,
                new IntentFilter(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
        // the engine's US English voice; the shadow reports en-US itself as LANG_COUNTRY_AVAILABLE
        // only when the voice has a variant of its own
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "female"));

        ActivityMeaning a = open("good", "اچھا");
        // The first activity the screen starts is the voice-data check.
        Intent check = shadowOf(a).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // Answering with CHECK_VOICE_DATA_PASS leads the screen to create its TextToSpeech, which
        // the shadow then records.
        shadowOf(a).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow never calls onInit itself, so the test calls it with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready

        a.findViewById(R.id.img_meaning_speak).performClick();
        // The word is spoken as given in the intent, in lower case, not as the capitalised
        // heading.
        assertEquals("good", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void withoutATextToSpeechEngineSpeakingSaysTryLater() {
        ActivityMeaning a = open("good", "اچھا");
        // With no checker activity registered, the voice-data check is never started.
        assertNull(shadowOf(a).getNextStartedActivity()); // no engine to check the voice data
        a.findViewById(R.id.img_meaning_speak).performClick();
        // Speaking without an engine raises a "Try later" toast.
        assertEquals("Try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachOfflineTabOffersTheDownloadAndShowsItsEntriesAfterIt() throws Exception {
        server = startServer();
        ActivityMeaning a = open("good", "اچھا");

        // Pages 0 to 2 of the bottom pager are synonyms, antonyms and thesaurus; before its
        // download each tab hides its entries and shows the tvModelDownload prompt.
        View synonyms = page(a, R.id.viewPagerBottom, 0, FragmentSynonym.class);
        assertEquals(View.GONE, synonyms.findViewById(R.id.tvSynonym).getVisibility());
        // Each tab has its own button on ActivityDownload and its own file name under
        // .offline_models.
        download(a, synonyms, R.id.btn_download_model, "synonyms");
        waitFor(() -> text(synonyms, R.id.tvSynonym).equals("adjective\nfine, nice, excellent"));
        // Once the entries show, the download prompt is hidden.
        assertEquals(View.GONE, synonyms.findViewById(R.id.tvModelDownload).getVisibility());

        View antonyms = page(a, R.id.viewPagerBottom, 1, FragmentAntonym.class);
        download(a, antonyms, R.id.btn_download_model1, "antonyms");
        // Antonyms are listed one per line, with a newline after the last one as well.
        waitFor(() -> text(antonyms, R.id.tvAntonym).equals("bad\npoor\nevil\n"));

        View thesaurus = page(a, R.id.viewPagerBottom, 2, FragmentThesaurus.class);
        download(a, thesaurus, R.id.btn_download_model2, "thesaurus");
        RecyclerView list = thesaurus.findViewById(R.id.rvThesaurus);
        waitFor(() -> list.getAdapter() != null);
        // The downloaded thesaurus gives two rows for "good".
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        // The second row's holder, bound to the first row again, shows the title again.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(second, 0);
        // When the holder is rebound to position 0, tv_meaning_thesarus_dtitle is visible again,
        // so a recycled holder does not keep its earlier state.
        assertEquals(View.VISIBLE, second.itemView.findViewById(R.id.tv_meaning_thesarus_dtitle).getVisibility());
    }

    /**
     * Taps the tab's download prompt, downloads the model on ActivityDownload (the host's
     * DownloadManager part: fetch the enqueued address into the request's destination, report
     * success, send the completion broadcast) and returns to the meaning screen.
     */
    private void download(ActivityMeaning a, View tab, int button, String name) throws Exception {
        // The prompt must be visible before it is tapped, which also checks that the tab has no
        // model yet.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvModelDownload).getVisibility());
        tab.findViewById(R.id.tvModelDownload).performClick();
        // The tap starts ActivityDownload, whose intent is kept so that a result can be returned
        // to it.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityDownload.class.getName(), started.getComponent().getClassName());

        // Granting storage permission lets ActivityDownload go ahead without a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityDownload d = Robolectric.buildActivity(ActivityDownload.class, started).setup().get();
        // The tap enqueues the download, and the progress bar in the button's own row, under the
        // same parent, becomes visible.
        d.findViewById(button).performClick();
        assertEquals(View.VISIBLE, ((ViewGroup) d.findViewById(button).getParent())
                .findViewById(progressOf(button)).getVisibility());
        completeDownloads(d);
        // After completion the button is shown again.
        assertEquals(View.VISIBLE, d.findViewById(button).getVisibility());
        // The model is expected under the app's external files directory, at .offline_models/
        // followed by the name.
        File file = new File(app.getExternalFilesDir(null), ".offline_models/" + name);
        assertTrue(file.exists());

        // Finishing the screen and returning RESULT_CANCELED with no data takes the place of
        // pressing back; the caller's polls then check that the tab reloads.
        d.finish();
        shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null); // back from the screen
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int progressOf(int button) {
        // Maps each button to the progress bar in its row: btn_download_model to
        // pb_download_model, btn_download_model1 to pb_download_model1, and any other id to
        // pb_download_model2.
        return button == R.id.btn_download_model ? R.id.pb_download_model
                : button == R.id.btn_download_model1 ? R.id.pb_download_model1 : R.id.pb_download_model2;
    }

    /** Does what the device's DownloadManager would for every request still pending. */
    static void completeDownloads(Context context) throws Exception {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Walks request ids upward from 0 and stops at the first id with no request, so the ids
        // are expected to run from 0 without gaps.
        for (long id = 0; shadowOf(manager).getRequest(id) != null; id++) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            // Requests already marked successful by an earlier call are skipped, so a second call
            // neither copies nor broadcasts them again.
            if (shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
            // The destination is a file URI, and its path names the local file to write.
            File to = new File(shadowOf(request).getDestination().getPath());
            to.getParentFile().mkdirs();
            // Reads the enqueued address, which in these tests points at the test server.
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                // REPLACE_EXISTING overwrites a file left by an earlier copy.
                Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The status is set before the broadcast, so the request already reads as successful
            // when the broadcast goes out.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The broadcast carries this request's id under EXTRA_DOWNLOAD_ID, as the platform's
            // completion broadcast does.
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        // Idling delivers the broadcasts and runs whatever they post to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- note dialog ----

    private Dialog openNote(ActivityMeaning a) {
        a.findViewById(R.id.imgNote).performClick();
        // Idling lets the click's posted work show the dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the most recently shown dialog, which is the note dialog this click opened.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Opens the note's option menu and picks the item with this title. */
    static void noteMenu(Dialog d, String title) {
        // The option menu opens in a window of its own, outside the dialog's view tree, so it is
        // found through WindowManagerGlobal's list of window roots.
        d.findViewById(R.id.tvNoteOpt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ReflectionHelpers.getField(
                ReflectionHelpers.callStaticMethod(windowManagerGlobal(), "getInstance"), "mViews");
        ListView menu = null;
        // Every window is searched, and the last visible ListView found wins, so the newest window
        // counts.
        for (View w : windows) {
            ListView found = findList(w);
            if (found != null) menu = found;
        }
        assertNotNull("the note menu is shown", menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                // The click runs with no row view, and idling then lets the menu action finish.
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        // Fails when no item has this title, naming the missing one.
        fail("no menu item " + title);
    }

    private static Class<?> windowManagerGlobal() {
        // The class is loaded by name because it is not public API; if it cannot be found, the
        // test fails with an AssertionError.
        try { return Class.forName("android.view.WindowManagerGlobal"); } catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    private static ListView findList(View v) {
        // Searches depth first and counts only ListViews that are shown, so hidden lists are
        // passed over.
        if (v instanceof ListView && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
