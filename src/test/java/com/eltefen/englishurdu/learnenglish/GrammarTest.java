/*
 * Drives ActivityGrammar under Robolectric against a local checking service. check() builds the
 * screen, types a sentence and taps the check button; each test then waits for the first fault to
 * appear and walks through the faults, the counter and the corrected text. fault() joins the
 * mistake, its correction and the position counter into one string such as "i -> I 1/3", so one
 * assertion covers all three views. Most tests start the service through TranslatorTest and keep
 * it in server, which stopServer shuts after each test. One test instead answers on port 8765 with
 * its own HttpServer.
 */
package com.eltefen.englishurdu.learnenglish;

import static com.eltefen.englishurdu.learnenglish.TranslatorTest.text;
import static com.eltefen.englishurdu.learnenglish.TranslatorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityGrammar;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityTranslator;
import com.eltefen.stubs.WebStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GrammarTest {
    static final String SENTENCE = "i saw a apple apple";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never start the service, so stopServer skips them.
     */
    WebStandIn server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Returns as soon as the click is made, without waiting on the service, so callers must wait
     * for the result view themselves.
     */
    private ActivityGrammar check(String sentence) {
        ActivityGrammar a = Robolectric.buildActivity(ActivityGrammar.class).setup().get();
        // Runs the work that setup posted on the main looper, so the screen is settled before the
        // sentence is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.etGrammar)).setText(sentence);
        a.findViewById(R.id.tvCheckGrammar).performClick();
        return a;
    }

    private static String fault(ActivityGrammar a) {
        return text(a, R.id.tvMistake) + " -> " + text(a, R.id.tvCorrection) + " " + text(a, R.id.tvRemGrammar);
    }

    /**
     * The mistake view turns visible once the service's answer is shown, so this waits until the
     * answer has arrived and been laid out.
     */
    private static void waitForFaults(ActivityGrammar a) {
        waitFor(() -> a.findViewById(R.id.tvMistake).getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachFaultIsShownInTurnAndApplyingAllCorrectsTheText() throws Exception {
        server = TranslatorTest.startServer();
        ActivityGrammar a = check(SENTENCE);
        waitForFaults(a);
        assertEquals("i -> I 1/3", fault(a));
        assertTrue(text(a, R.id.tvDesc).contains("uppercase"));
        // Tapping the correction applies it and moves on to the next fault, as the counter 2/3
        // shows.
        a.findViewById(R.id.tvCorrection).performClick();
        assertEquals("a -> an 2/3", fault(a));
        a.findViewById(R.id.tvCorrection).performClick();
        assertEquals("apple apple -> apple 3/3", fault(a));
        a.findViewById(R.id.tvCorrection).performClick();

        // After the last correction the text holds all three replacements, and the finished
        // animation layout then appears.
        assertEquals("I saw an apple", text(a, R.id.etGrammar));
        waitFor(() -> a.findViewById(R.id.rlAnim).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSkippedFaultStaysInTheText() throws Exception {
        server = TranslatorTest.startServer();
        ActivityGrammar a = check(SENTENCE);
        waitForFaults(a);
        // Skipping the first fault leaves "i" lowercase while the next two corrections are still
        // applied, giving "i saw an apple".
        a.findViewById(R.id.tvNextGrammar).performClick();
        assertEquals("a -> an 2/3", fault(a));
        a.findViewById(R.id.tvCorrection).performClick();
        a.findViewById(R.id.tvCorrection).performClick();
        assertEquals("i saw an apple", text(a, R.id.etGrammar));
    }

    @Test
    public void eachFaultOffersItsOwnSuggestion() throws Exception {
        // a checker that offers two replacements per fault
        HttpServer checker = TranslatorTest.onPort(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0));
        // The two matches cover offsets 0 to 3 ("teh") and 8 to 11 ("sta") of the typed sentence,
        // each with two replacements. The screen must offer the first replacement of the fault it
        // is showing, so the second fault shows "sat", not the first fault's "the".
        checker.createContext("/grammar", ex -> {
            byte[] body = ("{\"matches\":["
                    + "{\"offset\":0,\"length\":3,\"message\":\"Spelling\",\"replacements\":[{\"value\":\"the\"},{\"value\":\"tea\"}]},"
                    + "{\"offset\":8,\"length\":3,\"message\":\"Spelling\",\"replacements\":[{\"value\":\"sat\"},{\"value\":\"set\"}]}]}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        checker.start();
        try {
            ActivityGrammar a = check("teh cat sta down");
            waitForFaults(a);
            assertEquals("teh -> the 1/2", fault(a));
            a.findViewById(R.id.tvCorrection).performClick();
            assertEquals("sta -> sat 2/2", fault(a));
        } finally {
            // A delay of zero stops the server at once, freeing port 8765 for the next test.
            checker.stop(0);
        }
    }

    @Test
    public void threeCharactersAreNotEnoughToCheck() {
        ActivityGrammar a = check("abc");
        // Three characters are turned away before any check: the screen toasts and the progress
        // layout is left gone.
        assertEquals("No enough text to process", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.layoutProgress).getVisibility());
    }

    @Test
    public void withTheServiceStoppedTheCheckSaysPleaseTryLaterAndCanBeRetried() throws Exception {
        TranslatorTest.serviceStopped();
        ActivityGrammar a = check(SENTENCE);
        // String.valueOf turns a null latest toast into the text "null", so the poll can run
        // before any toast has been shown.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Please try later"));
        assertEquals(View.GONE, a.findViewById(R.id.tvMistake).getVisibility());

        // Starting the service and tapping check again on the same screen must give the full
        // result, so a failed check leaves the screen able to retry.
        server = TranslatorTest.startServer();
        a.findViewById(R.id.tvCheckGrammar).performClick();
        waitForFaults(a);
        assertEquals("i -> I 1/3", fault(a));
    }

    @Test
    public void theCheckedTextCanBeCopiedTranslatedAndEdited() throws Exception {
        server = TranslatorTest.startServer();
        ActivityGrammar a = check("I saw an apple.");
        // A sentence with no faults goes straight to the finished layout; imgBack then brings up
        // the copy, translate and edit actions.
        waitFor(() -> a.findViewById(R.id.rlAnim).getVisibility() == View.VISIBLE); // nothing to correct
        a.findViewById(R.id.imgBack).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgCopy).getVisibility());

        a.findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("I saw an apple.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text has been copied", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.imgDict).performClick();
        // The translate action starts ActivityTranslator. Building that activity from the very
        // same intent checks that the text arrives in its input field.
        Intent translate = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityTranslator.class.getName(), translate.getComponent().getClassName());
        ActivityTranslator translator = Robolectric.buildActivity(ActivityTranslator.class, translate).setup().get();
        assertEquals("I saw an apple.", text(translator, R.id.et_translator_text));

        // Editing again enables the input, brings back the check button and hides the copy action.
        a.findViewById(R.id.imgEdit).performClick();
        assertTrue(a.findViewById(R.id.etGrammar).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvCheckGrammar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.imgCopy).getVisibility());
    }
}
