/*
 * Drives the ActivitySpeech conversation screen end to end: a mic tap starts a speech recognizer
 * intent, the test answers it with a phrase, and the activity translates the phrase, stores a row
 * in the voices database and speaks the translation. setUp drops the voice database singleton,
 * installs a recognizer activity so the mic intent resolves, records every MediaPlayer data source
 * and starts the local server on the app's port; tearDown stops that server. conversation builds
 * the two-row state, an English phrase then an Urdu one, that most tests start from, and rows
 * reads the list back as "said = translation" strings.
 */
package com.eltefen.englishurdu.learnenglish;

import static com.eltefen.englishurdu.learnenglish.TranslatorTest.text;
import static com.eltefen.englishurdu.learnenglish.TranslatorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseVoice;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivitySpeech;
import com.eltefen.stubs.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null once a test has stopped the server itself, as aFailedTranslationAddsNoRow does.
     */
    WebStandIn server;
    /**
     * Filled by the media info provider from recordAudio with one URL per audio source the app
     * plays.
     */
    List<String> audio;

    @Before
    public void setUp() throws Exception {
        AppDatabaseVoice.Companion.destroyInstance(); // a singleton, while filesDir changes per test
        // Gives the mic's recognizer intent an activity to resolve to.
        TranslatorTest.installHandler(app, RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        audio = TranslatorTest.recordAudio();
        server = TranslatorTest.startServer();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private ActivitySpeech open() {
        ActivitySpeech a = Robolectric.buildActivity(ActivitySpeech.class).setup().get();
        // Runs work posted to the main thread during setup before the test starts tapping.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps a mic and answers as the recognizer would; returns the language asked for. */
    private String say(ActivitySpeech a, int mic, String phrase) {
        a.findViewById(mic).performClick();
        // The recognizer intent the mic tap started; receiveResult feeds the phrase back as its
        // only result.
        Intent asked = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrase))));
        // The language extra shows which side's language the tapped mic asked for, for example
        // "en-US" for the source mic by default.
        return asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
    }

    private RecyclerView list(ActivitySpeech a) {
        RecyclerView list = a.findViewById(R.id.rvVoice);
        // Lays the list out at a fixed 1080 by 1920 size; without a layout pass no view holders
        // are bound and findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The rows as shown: "said = translation". */
    private List<String> rows(ActivitySpeech a) {
        RecyclerView list = list(a);
        List<String> rows = new ArrayList<>();
        // Assumes every row fits in the 1920-pixel height, since holders exist only for rows that
        // have been laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(text(row, R.id.tvSourceText) + " = " + text(row, R.id.tvTargetText));
        }
        return rows;
    }

    private int stored() {
        // Counts all stored voice rows through whatever singleton is current.
        return AppDatabaseVoice.Companion.getInstance(app).voicesDao().gelAllVoices().size();
    }

    private ActivitySpeech conversation() {
        ActivitySpeech a = open();
        // Waits for the first row to be stored before the second phrase, so the rows are stored in
        // this order.
        assertEquals("en-US", say(a, R.id.tvMicSource, "good morning"));
        waitFor(() -> stored() == 1);
        // The target mic asks for ur-PK, so the Urdu phrase is translated the other way, into
        // English.
        assertEquals("ur-PK", say(a, R.id.tvMicTarget, "سیب"));
        waitFor(() -> stored() == 2);
        return a;
    }

    @Test
    public void bothSpeakersPhrasesAreTranslatedAndComeBackOnReopening() {
        List<String> expected = Arrays.asList("good morning = " + TranslatorTest.GOOD_MORNING_UR, "سیب = apple");
        assertEquals(expected, rows(conversation()));
        // A second activity shows the same rows, read back from the database.
        assertEquals(expected, rows(open()));
    }

    @Test
    public void eachTranslationIsSpokenInItsLanguage() throws Exception {
        ActivitySpeech a = conversation(); // no speech engine: the online voice
        // One URL per translation; tl names the spoken language, ur-PK for the English phrase's
        // translation and en-US for the Urdu phrase's.
        assertEquals(2, audio.size());
        assertEquals("ur-PK", Uri.parse(audio.get(0)).getQueryParameter("tl"));
        assertEquals(TranslatorTest.GOOD_MORNING_UR, Uri.parse(audio.get(0)).getQueryParameter("q"));
        assertEquals("en-US", Uri.parse(audio.get(1)).getQueryParameter("tl"));

        // with an engine that speaks Urdu, the device speaks it
        TranslatorTest.installHandler(app, TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // Marks Urdu as available in the shadow engine; answering the check-data intent with
        // CHECK_VOICE_DATA_PASS then gives the new activity a device engine to use.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ur"));
        ActivitySpeech b = open();
        shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        shadowOf(Looper.getMainLooper()).idle();
        audio.clear();
        say(b, R.id.tvMicSource, "good evening");
        // Waits until the device engine has spoken the expected Urdu text; an empty URL list
        // afterwards shows the online voice was not used.
        waitFor(() -> "اچھا شام".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));
        assertTrue(audio.isEmpty());
    }

    @Test
    public void clearingEmptiesTheConversation() {
        ActivitySpeech a = conversation();
        // The delete menu item asks for confirmation; the positive button clears the conversation.
        shadowOf(a).clickMenuItem(R.id.delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(a).isEmpty());
        // The start hint tvStart is shown again, and the store is empty too, not just the list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvStart).getVisibility());
        assertEquals(0, stored());

        ActivitySpeech again = open();
        assertTrue(rows(again).isEmpty());
        // On an empty conversation the delete item only shows a "No items" toast.
        shadowOf(again).clickMenuItem(R.id.delete);
        assertEquals("No items", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowsTranslationIsSpokenAgainInItsLanguage() {
        ActivitySpeech a = conversation();
        // Row 0 holds the English phrase and plays its Urdu translation in ur-PK; row 1 holds the
        // Urdu phrase and plays "apple" in en-US.
        for (int row = 0; row < 2; row++) {
            audio.clear();
            View speak = list(a).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgSpeak);
            speak.performClick();
            assertFalse(speak.isEnabled()); // until the audio has played
            waitFor(speak::isEnabled);
            Uri played = Uri.parse(audio.get(0));
            assertEquals(row == 0 ? "ur-PK" : "en-US", played.getQueryParameter("tl"));
            assertEquals(row == 0 ? TranslatorTest.GOOD_MORNING_UR : "apple", played.getQueryParameter("q"));
        }
    }

    @Test
    public void swappingExchangesTheLanguagesAndKeepsTheRows() {
        ActivitySpeech a = open();
        say(a, R.id.tvMicSource, "good morning");
        waitFor(() -> stored() == 1);

        // The swap exchanges the two language labels while the stored row stays in the list.
        a.findViewById(R.id.imgChange).performClick();
        assertEquals("Urdu (Pakistan)", text(a, R.id.tvSource));
        assertEquals("English (United States)", text(a, R.id.tvTarget));
        assertEquals(1, rows(a).size());
        // After the swap the source mic asks for Urdu.
        assertEquals("ur-PK", say(a, R.id.tvMicSource, "سیب"));
        waitFor(() -> rows(a).contains("سیب = apple"));
    }

    @Test
    public void aFailedTranslationAddsNoRow() throws Exception {
        // Stops and clears the server, then waits until port 8765 is free, so the translation
        // request fails.
        server.stop();
        server = null;
        TranslatorTest.serviceStopped();
        ActivitySpeech a = open();
        say(a, R.id.tvMicSource, "good morning");
        waitFor(() -> "Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(a).isEmpty());
        // The progress overlay is hidden again after the failure.
        assertEquals(View.GONE, a.findViewById(R.id.layoutProgress).getVisibility());
    }

    @Test
    public void theSameLanguageOnBothSidesIsRefused() {
        // Index 62 is written for the source voice language; the test expects it to match the
        // default target, so the mic tap is refused.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("indexVoiceSrcLang", 62).commit();
        ActivitySpeech a = open();
        a.findViewById(R.id.tvMicSource).performClick();
        assertEquals("Source and target language are same", ShadowToast.getTextOfLatestToast());
        // No recognizer intent was started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
