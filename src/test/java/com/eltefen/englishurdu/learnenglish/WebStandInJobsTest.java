/*
 * Robolectric tests that drive the app's download screen, meaning screen and TranslateAPI against
 * a local WebStandIn server that is started fresh before each test and stopped after it. Most
 * tests first fetch the three offline databases through the download screen's buttons, then open a
 * word on the meaning screen and wait for each tab to show its result. Shared helpers from
 * MeaningScreenTest and TranslatorTest open screens, read views and poll conditions.
 */
package com.eltefen.englishurdu.learnenglish;

import static com.eltefen.englishurdu.learnenglish.MeaningScreenTest.completeDownloads;
import static com.eltefen.englishurdu.learnenglish.MeaningScreenTest.fragment;
import static com.eltefen.englishurdu.learnenglish.MeaningScreenTest.open;
import static com.eltefen.englishurdu.learnenglish.MeaningScreenTest.page;
import static com.eltefen.englishurdu.learnenglish.MeaningScreenTest.progressOf;
import static com.eltefen.englishurdu.learnenglish.TranslatorTest.startServer;
import static com.eltefen.englishurdu.learnenglish.MeaningScreenTest.text;
import static com.eltefen.englishurdu.learnenglish.TranslatorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseText;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentAntonym;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentCollins;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentSynonym;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentThesaurus;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentWordDict;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentWordNet;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityDownload;
import com.eltefen.englishurdu.learnenglish.appdict.utils.TranslateAPI;
import com.eltefen.stubs.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** Issue 5: the app's own code against the local web stand-in (pages, translation, downloads). */
@RunWith(RobolectricTestRunner.class)
public class WebStandInJobsTest {
    /**
     * The Robolectric application, used for intents, the external files directory and permission
     * grants.
     */
    final Application app = RuntimeEnvironment.getApplication();
    WebStandIn server;

    @Before
    public void start() throws Exception {
        // Reset before the server starts so that no test reuses a text database instance left by
        // an earlier test.
        AppDatabaseText.Companion.destroyInstance();
        server = startServer();
    }

    @After
    public void stop() {
        // Runs after every test, failed ones included, so the next test's startServer gets a
        // stopped server behind it.
        server.stop();
    }

    private ActivityDownload downloadScreen() {
        return Robolectric.buildActivity(ActivityDownload.class, new Intent(app, ActivityDownload.class)).setup().get();
    }

    private File model(String name) {
        // For example, model("antonyms") is <external files dir>/.offline_models/antonyms, the
        // place the download screen is expected to write to.
        return new File(app.getExternalFilesDir(null), ".offline_models/" + name);
    }

    /** The three offline databases, fetched on the download screen as a user would (no storage permission from API 29). */
    private void downloadAll() throws Exception {
        ActivityDownload d = downloadScreen();
        // The buttons are taken in order, one download at a time, because the screen refuses a
        // second download while one is running.
        for (int button : new int[]{R.id.btn_download_model, R.id.btn_download_model1, R.id.btn_download_model2}) {
            d.findViewById(button).performClick();
            // Only during the first download is the refusal checked: the second row's tap gets the
            // wait toast and starts nothing.
            if (button == R.id.btn_download_model) {   // another row, tapped while this one downloads
                d.findViewById(R.id.btn_download_model1).performClick();
                assertEquals("Please wait, download in process", ShadowToast.getTextOfLatestToast());
            }
            completeDownloads(d);
            // The button is visible again once its download has finished.
            assertEquals(View.VISIBLE, d.findViewById(button).getVisibility());   // the row that ended
        }
        // Passes only when all three files exist.
        assertTrue(model("synonyms").exists() && model("antonyms").exists() && model("thesaurus").exists());
    }

    @Test
    public void anUnknownWordGetsTheNoEntryResultInEveryTab() throws Exception {
        downloadAll();
        ActivityMeaning a = open("zzyzx", null);
        View pronunciation = a.findViewById(R.id.tvPronunciation);
        // The pronunciation view being hidden is the sign that the Collins page answered with no
        // entry.
        waitFor(() -> pronunciation.getVisibility() == View.GONE); // the Collins page has no entry
        View dict = fragment(a, FragmentWordDict.class).getView();
        waitFor(() -> "No results Found".equals(String.valueOf(((TextView) dict.findViewById(R.id.tvWordDict)).getHint())));
        // The "no results" message is a hint, so the text itself stays empty.
        assertEquals("", text(dict, R.id.tvWordDict));
        // The Collins tab is page 2 of the top pager.
        assertEquals("No detail for (this word / long phrases)",
                text(page(a, R.id.viewPagerTop, 2, FragmentCollins.class), R.id.tvCollins));
        View net = page(a, R.id.viewPagerTop, 3, FragmentWordNet.class);
        waitFor(() -> "No results Found".equals(String.valueOf(((TextView) net.findViewById(R.id.tvWordNet)).getHint())));

        View synonyms = fragment(a, FragmentSynonym.class).getView();
        waitFor(() -> text(synonyms, R.id.tvSynonym).equals("No data for word/phrase"));
        View antonyms = page(a, R.id.viewPagerBottom, 1, FragmentAntonym.class);
        waitFor(() -> text(antonyms, R.id.tvAntonym).equals("No data for word/phrase"));
        View thesaurus = page(a, R.id.viewPagerBottom, 2, FragmentThesaurus.class);
        // For the thesaurus, the empty result hides the list and shows a toast instead of text.
        waitFor(() -> thesaurus.findViewById(R.id.rvThesaurus).getVisibility() == View.GONE);
        assertEquals("No data for word/phrase", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wordsBeginningWithTheWordAreListedBesideItsSynonyms() throws Exception {
        downloadAll();
        ActivityMeaning a = open("go", null);
        View synonyms = fragment(a, FragmentSynonym.class).getView();
        // The synonym text is the part of speech on one line, then a comma-separated list.
        waitFor(() -> text(synonyms, R.id.tvSynonym).equals("verb\nmove, travel, leave"));
        // "good" is listed because it begins with "go".
        assertEquals("good", text(synonyms, R.id.tvCognate));
        assertEquals(View.VISIBLE, synonyms.findViewById(R.id.groupCognate).getVisibility());
    }

    @Test
    public void translateApiTurnsAnEnglishSentenceIntoUrduWordByWord() {
        AtomicReference<String> answer = new AtomicReference<>();
        // The answer arrives through the listener. onFailure stores a prefixed message so that a
        // failure shows in the assertion below rather than as a wait that never ends.
        new TranslateAPI("en", "ur", "I saw a good apple, zebra!").setTranslateListener(new TranslateAPI.TranslateListener() {
            @Override
            public void onSuccess(String translatedText) {
                answer.set(translatedText);
            }

            @Override
            public void onFailure(String errorText) {
                answer.set("failed: " + errorText);
            }
        });
        waitFor(() -> answer.get() != null);
        // Each known word is mapped on its own and the punctuation is kept. "zebra" has no entry,
        // so it is left in English.
        assertEquals("میں دیکھا ایک اچھا سیب, zebra!", answer.get()); // an unknown word stays
    }

    @Test
    @Config(sdk = 28)
    public void aDownloadWaitsForTheStoragePermissionAndRunsOneAtATime() throws Exception {
        ActivityDownload d = downloadScreen();
        d.findViewById(R.id.btn_download_model1).performClick();
        // The first tap only asks for permission. No progress bar is shown yet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, d.findViewById(R.id.pb_download_model1).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows it
        // Stands in for the system's answer after the grant above. The pending download then
        // starts and its progress bar appears.
        d.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, d.findViewById(R.id.pb_download_model1).getVisibility());

        // While model1 is downloading, a tap on model2 is refused and its progress bar stays
        // hidden.
        d.findViewById(R.id.btn_download_model2).performClick();
        assertEquals("Please wait, download in process", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, d.findViewById(progressOf(R.id.btn_download_model2)).getVisibility());

        completeDownloads(d);
        assertTrue(model("antonyms").exists());
        // The refused thesaurus download was never fetched later.
        assertFalse(model("thesaurus").exists());
        d.findViewById(R.id.btn_download_model1).performClick();
        // Tapping again for a file that is already present is refused with a toast.
        assertEquals("Already exists", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAConnectionNothingIsDownloaded() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty network capabilities make the active network report no internet.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        ActivityDownload d = downloadScreen();
        d.findViewById(R.id.btn_download_model).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // The tap is refused before any progress is shown.
        assertEquals(View.GONE, d.findViewById(R.id.pb_download_model).getVisibility());
    }
}
