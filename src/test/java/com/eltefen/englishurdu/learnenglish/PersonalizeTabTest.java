/*
 * Tests the personalize tab of MainActivity and the bookmarks, recents, notes and lock screens it
 * opens, together with the preference, permission and service effects of its switches. Tab tests
 * go through openTab, which builds MainActivity, selects the tab unless the intent carries an
 * overlay extra, and keeps the FragmentPersonalizeNew. openTab also clears the activities and
 * services started during setup, so nextStarted and getNextStartedService see only what the action
 * under test started. resetTextsDb runs before and after every test and clears the AppDatabaseText
 * singleton. Screen tests seed rows through TextDao or DictionaryLocalDataSource, then use layout
 * and find to reach list rows by their shown text.
 */
package com.eltefen.englishurdu.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.bottom_nav.FragmentDictionary;
import com.eltefen.englishurdu.learnenglish.appdict.bottom_nav.FragmentPersonalizeNew;
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseText;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.db.TextDao;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning;
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.OnItemCLickListener;
import com.eltefen.englishurdu.learnenglish.appdict.overlay.ClipBoardForegroundService;
import com.eltefen.englishurdu.learnenglish.appdict.overlay.MyAccessibilityService;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityDownload;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityLock;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityMyBookmarks;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityMyRecent;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityNotes;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.eltefen.englishurdu.learnenglish.appdict.utils.SettingHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Issue 11: the personalize tab and the bookmarks, recents, notes and lock screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizeTabTest {

    /**
     * The Robolectric application context, shared by the data source and all preference reads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final DictionaryLocalDataSource data = DictionaryLocalDataSource.getInstance(ctx);
    private MainActivity main;
    /**
     * Set by openTab to the personalize fragment found in MainActivity.
     */
    private FragmentPersonalizeNew tab;

    /**
     * Runs both before and after each test, so no test inherits an open database.
     */
    @Before
    @After
    public void resetTextsDb() throws Exception {
        // Reflectively reads the static "instance" field of AppDatabaseText; the object is passed
        // as null because the field is static.
        Field f = AppDatabaseText.class.getDeclaredField("instance");
        f.setAccessible(true);
        AppDatabaseText db = (AppDatabaseText) f.get(null);
        // Closes the held database if there is one, then clears the field; a null field is simply
        // left null.
        if (db != null) db.close();
        f.set(null, null);
    }

    // ---- the tab ----

    @Test
    public void rowsOpenTheirScreens() {
        openTab(new Intent());
        // Each row pairs a view id with the screen a click on it must start; the "1" ids open the
        // same screens as their twins.
        Object[][] rows = {{R.id.tvBookmark, ActivityMyBookmarks.class}, {R.id.tvNotes, ActivityNotes.class},
                {R.id.tvRecent, ActivityMyRecent.class}, {R.id.tvLockScreen, ActivityLock.class},
                {R.id.tvLockScreen1, ActivityLock.class}, {R.id.tvModels, ActivityDownload.class},
                {R.id.tvModels1, ActivityDownload.class}};
        for (Object[] row : rows) {
            view((Integer) row[0]).performClick();
            // Each click must be the very next started activity, so the rows are checked one at a
            // time in order.
            assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
        }
        // The lock screen opens and its toolbar's back closes it.
        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class).setup().get();
        Toolbar bar = lock.findViewById(R.id.toolbarLock);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The toolbar's navigation button is an ImageButton child, and clicking it must finish
            // the lock screen.
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(lock.isFinishing());
        // From API 29 the copy-to-translate switch is hidden.
        assertEquals(View.GONE, view(R.id.switchCopy).getVisibility());
    }

    @Test
    public void subscriptionIsUnpaidSoAdsStayOn_paidByTestRemovesThem() throws Exception {
        openTab(new Intent());
        // No subscription is bought, so udRemoveAds is false and the banner container holds an ad
        // view.
        assertFalse(pref("udRemoveAds"));
        ActivityMyBookmarks withAds = Robolectric.buildActivity(ActivityMyBookmarks.class).setup().get();
        idle();
        assertTrue(((ViewGroup) withAds.findViewById(R.id.adViewBanner)).getChildCount() > 0);
        view(R.id.tvAds).performClick(); // no billing service here: nothing is bought
        assertFalse(pref("udRemoveAds"));

        // Test-only: put the subscription into the library's cache, then deliver its purchase callback.
        Field bpField = FragmentPersonalizeNew.class.getDeclaredField("billingProcessor");
        bpField.setAccessible(true);
        // Reaches the billing processor held by the tab and its cachedSubscriptions object.
        Object bp = bpField.get(tab);
        Field cacheField = bp.getClass().getDeclaredField("cachedSubscriptions");
        cacheField.setAccessible(true);
        Object cache = cacheField.get(bp);
        Method put = cache.getClass().getDeclaredMethod("put", String.class, String.class, String.class);
        put.setAccessible(true);
        // Stores the subscription id with its JSON and a signature, so that the purchase looks
        // cached when the callback checks it.
        put.invoke(cache, "subs_remove_ads", "{\"productId\":\"subs_remove_ads\"}", "sig");
        // Delivering the purchase callback must save udRemoveAds as true, after which a newly
        // built bookmarks screen leaves its banner container empty.
        tab.onProductPurchased("subs_remove_ads", null);
        assertTrue(pref("udRemoveAds"));
        ActivityMyBookmarks noAds = Robolectric.buildActivity(ActivityMyBookmarks.class).setup().get();
        idle();
        assertEquals(0, ((ViewGroup) noAds.findViewById(R.id.adViewBanner)).getChildCount());
    }

    @Test
    @Config(sdk = 28)
    public void copyToTranslateSwitchStartsAndStopsClipboardService() {
        // Overlay permission is already granted, so the switch starts the service directly without
        // asking.
        ShadowSettings.setCanDrawOverlays(true);
        openTab(new Intent());
        assertEquals(View.VISIBLE, view(R.id.switchCopy).getVisibility());
        view(R.id.switchCopy).performClick();
        assertTrue(pref("copyToTranslate"));
        // The instant translate switch is shown only while copy-to-translate is on.
        assertEquals(View.VISIBLE, view(R.id.switchCopyInstant).getVisibility());
        Intent started = shadowOf((Application) ctx).getNextStartedService();
        assertEquals(ClipBoardForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("start", started.getAction());

        // With the service reported as running, turning the switch off must stop it and hide the
        // instant switch again.
        markClipboardServiceRunning();
        view(R.id.switchCopy).performClick();
        assertFalse(pref("copyToTranslate"));
        assertEquals(View.GONE, view(R.id.switchCopyInstant).getVisibility());
        Intent stopped = shadowOf((Application) ctx).getNextStoppedService();
        assertEquals(ClipBoardForegroundService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    @Config(sdk = 28)
    public void copyToTranslateAsksForOverlayAndKeepsServiceWhileScreenTranslateRuns() {
        // No overlay permission here, so the click must open the overlay permission screen for
        // this package.
        openTab(new Intent());
        view(R.id.switchCopy).performClick();
        Intent ask = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + ctx.getPackageName(), ask.getDataString());
        // A refused result must leave the switch unchecked, the preference off and no service
        // started.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null); // refused
        assertFalse(((android.widget.Checkable) view(R.id.switchCopy)).isChecked());
        assertFalse(pref("copyToTranslate"));
        assertNull(shadowOf((Application) ctx).getNextStartedService());

        // Asking again and granting must turn the preference on and start the service.
        view(R.id.switchCopy).performClick();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK, null); // granted
        assertTrue(pref("copyToTranslate"));
        assertNotNull(shadowOf((Application) ctx).getNextStartedService());

        // While screen translate is on, turning copy-to-translate off must not stop the shared
        // service.
        PreferenceHelper.getInstance().save(ctx, "runtimeTranslate", true);
        markClipboardServiceRunning();
        view(R.id.switchCopy).performClick();
        assertFalse(pref("copyToTranslate"));
        assertNull(shadowOf((Application) ctx).getNextStoppedService());
    }

    @Test
    @Config(sdk = 28)
    public void instantTranslateSwitchSavesItsPreference() {
        PreferenceHelper.getInstance().save(ctx, "copyToTranslate", true);
        openTab(new Intent());
        View instant = view(R.id.switchCopyInstant);
        assertEquals(View.VISIBLE, instant.getVisibility());
        instant.performClick();
        assertTrue(pref("instantTranslate"));
        instant.performClick();
        assertFalse(pref("instantTranslate"));
    }

    @Test
    public void screenTranslateSetupBroadcastsStateOne() {
        openTab(new Intent());
        // tvMagic is a static view of the dictionary tab; it is made visible so the test can check
        // that setup hides it.
        FragmentDictionary.tvMagic.setVisibility(View.VISIBLE);
        // The first click asks for overlay permission; after the grant, runtimeTranslate is still
        // off because accessibility is not yet enabled.
        view(R.id.btnPermission).performClick();
        Intent overlay = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null);
        assertFalse(pref("runtimeTranslate"));

        // The second click opens the accessibility settings, and the service is then marked
        // enabled before the result returns.
        view(R.id.btnPermission).performClick();
        Intent access = nextStarted();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, access.getAction());
        Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                ctx.getPackageName() + "/" + MyAccessibilityService.class.getName());
        shadowOf(main).receiveResult(access, Activity.RESULT_OK, null);
        idle();

        // The setup must broadcast an ACTION_MAIN intent whose "State" extra is "1".
        Intent sent = shadowOf((Application) ctx).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MAIN.equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(sent);
        assertEquals("1", sent.getStringExtra("State"));
        assertEquals(View.GONE, FragmentDictionary.tvMagic.getVisibility());
        assertTrue(pref("runtimeTranslate"));
        // The default passed is true, so false proves that "stopped" was saved as false.
        assertFalse(PreferenceHelper.getInstance().getBoolean(ctx, "stopped", true));
    }

    @Test
    public void screenTranslateSetupFromTheOverlayRouteWorksWithoutTheDictionaryTab() {
        FragmentDictionary.tvMagic = null; // no dictionary tab was ever shown in this process
        ShadowSettings.setCanDrawOverlays(true);
        // With FROM_OVERLAY, openTab leaves the navigation alone, so the activity itself must show
        // the personalize tab.
        openTab(new Intent().putExtra("FROM_OVERLAY", true));
        view(R.id.btnPermission).performClick();
        Intent access = nextStarted();
        Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                ctx.getPackageName() + "/" + MyAccessibilityService.class.getName());
        shadowOf(main).receiveResult(access, Activity.RESULT_OK, null);
        idle();
        assertTrue(pref("runtimeTranslate"));
        // The activity stays open after setup along this route.
        assertFalse(main.isFinishing());
    }

    @Test
    public void overlayRequestShowsCopyToTranslateDialogOnce() {
        // With IS_OVERLAY_REQ, the copy-to-translate dialog appears at once and the saved flag is
        // cleared, so it is not shown again.
        openTab(new Intent().putExtra("IS_OVERLAY_REQ", true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Copy to Translate ?",
                ((TextView) dialog.findViewById(R.id.tv_row_clear_pref_title)).getText().toString());
        assertFalse(pref("IS_OVERLAY_REQ"));
        // Applying dismisses the dialog and opens the overlay permission screen for this package.
        dialog.findViewById(R.id.btn_row_clear_pref_apply).performClick();
        assertFalse(dialog.isShowing());
        Intent ask = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + ctx.getPackageName(), ask.getDataString());
    }

    @Test
    public void colourPickerApplyWithoutATapKeepsTheSavedColour() {
        // The saved colour is 3; applying without choosing another must leave it at 3 and report 3
        // to the listener.
        PreferenceHelper.getInstance().save(ctx, "fontColor", 3);
        // -2 is the starting value, distinct from any position, so a listener that is never called
        // fails the last assertion.
        int[] applied = {-2};
        SettingHelper.setOnItemCLickListener(new OnItemCLickListener() {
            public void onItemClick(int position) { applied[0] = position; }
            public void onItemLongClick(int position) { }
            public void onHeadingClick(int position, Object data) { }
            public boolean onProcessClick(int position, Object data) { return false; }
        });
        SettingHelper.showColorPicker(Robolectric.buildActivity(ActivityLock.class).setup().get());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_row_txt_color_apply).performClick();
        assertEquals(3, PreferenceHelper.getInstance().getInt(ctx, "fontColor", 0));
        assertEquals(3, applied[0]);
    }

    @Test
    public void anObjectIsSavedToThePreferencesAndReadBack() {
        Text word = new Text();
        word.setSearchedText("apple");
        word.setMeaning("seb");
        PreferenceHelper.getInstance().saveMyObject(ctx, "lastWord", word);
        // The object comes back as a Map keyed by the Text fields' names rather than as a Text.
        Map<?, ?> back = (Map<?, ?>) PreferenceHelper.getInstance().getMyObject(ctx, "lastWord", null);
        assertEquals("apple", back.get("searchedText"));
        assertEquals("seb", back.get("meaning"));
    }

    @Test
    public void rateShareAndPrivacyLinks() {
        openTab(new Intent());
        // The store page suffix that both the rate link and the shared text must end with.
        String store = "play.google.com/store/apps/details?id=" + ctx.getPackageName();
        view(R.id.tvRate).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith(store));

        view(R.id.tvShare1).performClick();
        // Share opens a chooser wrapping an ACTION_SEND plain-text intent that carries the app
        // name as its subject.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        assertEquals(ctx.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));

        // Only an ACTION_VIEW with some data is required for the privacy link.
        view(R.id.tvPrivacy).performClick();
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertNotNull(privacy.getData());
    }

    // ---- the screens ----

    @Test
    public void bookmarkedWordAndPhraseShowOpenAndGoAfterSelectAllDelete() throws Exception {
        // One bookmark of type "word" and one of type "sentence"; the screen groups them under the
        // headings "Words" and "Sentences".
        TextDao dao = AppDatabaseText.Companion.getInstance(ctx).textDao();
        dao.insertBookmark(text("apple", "seb", "word"));
        dao.insertBookmark(text("good morning", "subah bakhair", "sentence"));
        ActivityMyBookmarks screen = Robolectric.buildActivity(ActivityMyBookmarks.class).setup().get();
        // The list becomes visible only after the bookmarks load, so the test polls for that.
        waitFor(() -> screen.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        View root = layout(screen);
        assertNotNull(find(root, "Words"));
        assertNotNull(find(root, "Sentences"));

        ((View) find(root, "apple").getParent()).performClick();
        // A word row opens ActivityMeaning with the Text as the "word" extra, while a sentence row
        // opens a dialog showing its meaning.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityMeaning.class.getName(), open.getComponent().getClassName());
        assertEquals("seb", ((Text) open.getSerializableExtra("word")).getMeaning());
        ((View) find(root, "good morning").getParent()).performClick();
        Dialog phrase = ShadowDialog.getLatestDialog();
        assertEquals("subah bakhair", ((TextView) phrase.findViewById(R.id.tvDetail)).getText().toString());
        phrase.dismiss();

        ((View) find(root, "apple").getParent()).performLongClick();
        // A long click enters selection mode, and the checkbox then selects every row.
        screen.findViewById(R.id.cbSel).performClick(); // select all
        // Select-all binds the groups again; each keeps one divider.
        layout(screen);
        // The first group's inner list must hold exactly one item decoration after the rebind.
        RecyclerView groups = screen.findViewById(R.id.recyclerView);
        assertEquals(1, ((RecyclerView) groups.getChildAt(0).findViewById(R.id.rvItem)).getItemDecorationCount());
        // Delete asks for confirmation; once confirmed, the DAO empties and the empty-state text
        // shows.
        screen.findViewById(R.id.imgDelete).performClick();
        confirm();
        waitFor(() -> dao.getAll().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoBookmark).getVisibility());

        LearnTabTest.spend(screen, "interstitialAd");   // its ad then fails to show
        // Back must finish the screen.
        screen.onBackPressed();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recentWordShowsOpensAndIsDeletedFromTheRecentTableOnly() {
        // Both databases are copied to the device before any save; the completion callbacks are
        // ignored.
        data.copyDataBaseToPhone(ctx, ok -> { });
        data.copyNoteDBToPhone(ctx, ok -> { });
        // The word is saved to the recent table named "bookmarks", and a note is saved for the
        // same word.
        data.saveRecentWord(ctx, text("apple", "seb", null), "bookmarks");
        data.saveNote(ctx, "apple", "a fruit");
        ActivityMyRecent screen = Robolectric.buildActivity(ActivityMyRecent.class).setup().get();
        View row = (View) find(layout(screen), "apple").getParent();
        row.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityMeaning.class.getName(), open.getComponent().getClassName());
        assertEquals("apple", ((Text) open.getSerializableExtra("word")).getSearchedText());

        row.performLongClick();
        // The row is looked up again after the long click because the list rebinds its rows on
        // entering selection mode.
        row = (View) find(layout(screen), "apple").getParent();
        row.findViewById(R.id.cbSel).performClick();
        screen.findViewById(R.id.imgDelete).performClick();
        confirm();
        // Deleting the recent entry must leave the word's note in the note database.
        assertTrue(data.getRecent(ctx, "bookmarks").isEmpty());
        assertEquals("a fruit", data.getNote("apple", ctx.getFilesDir() + "/note"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoRecent).getVisibility());
    }

    @Test
    public void savedNoteShowsOpensAndIsDeleted_thenBackFinishesWithResult() {
        data.copyNoteDBToPhone(ctx, ok -> { });
        data.saveNote(ctx, "apple", "a fruit");
        ActivityNotes screen = Robolectric.buildActivity(ActivityNotes.class).setup().get();
        View row = (View) find(layout(screen), "apple").getParent();
        row.performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals("a fruit", ((TextView) note.findViewById(R.id.etNote)).getText().toString());
        // Sharing from the note dialog must produce text containing the upper-case word, a newline
        // and the note.
        MeaningScreenTest.noteMenu(note, "Share");   // as the meaning screen shares it
        assertTrue(MeaningScreenTest.sharedText(screen).contains("APPLE\na fruit"));
        note.dismiss();

        row.performLongClick();
        row = (View) find(layout(screen), "apple").getParent();
        row.findViewById(R.id.cbSel).performClick();
        screen.findViewById(R.id.imgDelete).performClick();
        confirm();
        // After the confirmed delete the note database is empty and the empty-state text shows.
        assertTrue(data.getNotes(ctx.getFilesDir() + "/note").isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoNotes).getVisibility());

        screen.onBackPressed();
        idle();
        assertTrue(screen.isFinishing());
        // Back must finish the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void backDuringMultiSelectionLeavesTheSelectionFirst() {
        data.copyDataBaseToPhone(ctx, ok -> { });
        data.copyNoteDBToPhone(ctx, ok -> { });
        data.saveRecentWord(ctx, text("apple", "seb", null), "bookmarks");
        data.saveNote(ctx, "apple", "a fruit");
        // The same back behaviour is checked on both the recents and the notes screen.
        for (Class<? extends Activity> type : java.util.List.of(ActivityMyRecent.class, ActivityNotes.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            idle();
            ((View) find(layout(screen), "apple").getParent()).performLongClick();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.imgDelete).getVisibility());
            // The first back only leaves selection mode, hiding the delete icon; the second back
            // finishes the screen.
            screen.onBackPressed();
            assertFalse(type.getSimpleName(), screen.isFinishing());
            assertEquals(View.GONE, screen.findViewById(R.id.imgDelete).getVisibility());
            screen.onBackPressed();
            idle();
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }

    // ---- helpers ----

    private void openTab(Intent intent) {
        // setup() runs create, start and resume, so the fragments are attached before the search
        // below.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The overlay extras make MainActivity choose the tab itself, so the test selects the tab
        // only for plain launches.
        if (!intent.hasExtra("IS_OVERLAY_REQ") && !intent.hasExtra("FROM_OVERLAY")) {
            ((BottomNavigationView) main.findViewById(R.id.bottom_navigation))
                    .setSelectedItemId(R.id.action_personalize);
        }
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentPersonalizeNew) tab = (FragmentPersonalizeNew) f;
        }
        assertNotNull(tab);
        // Activities and services started during setup are discarded, so later checks see only
        // what the test triggered.
        shadowOf(main).clearNextStartedActivities();
        shadowOf((Application) ctx).clearStartedServices(); // the billing library's bind
    }

    private View view(int id) {
        // requireView throws if the fragment has no view, which fails the test instead of
        // returning null.
        return tab.requireView().findViewById(id);
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    private boolean pref(String key) {
        // Missing keys read as false.
        return PreferenceHelper.getInstance().getBoolean(ctx, key, false);
    }

    private void markClipboardServiceRunning() {
        // Makes ActivityManager report the clipboard service as the only running service.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(ctx, ClipBoardForegroundService.class);
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /**
     * Builds a Text with the given word, meaning and type; the type may be null.
     */
    private static Text text(String searched, String meaning, String type) {
        Text t = new Text();
        t.setSearchedText(searched);
        t.setMeaning(meaning);
        t.setType(type);
        return t;
    }

    private static void confirm() {
        // Clicks the positive button of the latest dialog, which must be an AlertDialog, then runs
        // the main looper.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 s of wall-clock time, running the looper and then sleeping 20 ms each
     * round; an interrupt is rethrown unchecked.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lays the screen out (twice, for nested lists) so that list rows exist. */
    static View layout(Activity activity) {
        // Measures the decor view at exactly 1080×1920 and lays it out; the second pass lets
        // nested lists lay out the rows added by the first.
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            idle();
        }
        return root;
    }

    /** The shown TextView whose text is {@code text}, or null. */
    static TextView find(View view, String text) {
        // A hidden view hides its whole subtree, so its children are never searched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters of any CharSequence, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the first match found wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
