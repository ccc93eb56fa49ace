/*
 * Exercises the app's two overlay features under Robolectric: copy-to-translate, run by the
 * clipboard foreground service, and screen translate, run by the accessibility service. Each test
 * sets preferences, overlay permission and network state, starts a service, and then simulates a
 * copy, a touch or an accessibility event. Overlays are found by view id among the views that the
 * shadow window manager holds for the service's context. Choreographer frames are paused, so
 * delayed main-thread work runs only when a test moves the looper clock. waitUntil alternates real
 * sleeps with clock steps until a translation appears. setUp starts the web server from
 * TranslatorTest, and tearDown stops it after destroying any clipboard service still running.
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
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.bottom_nav.FragmentPersonalizeNew;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivitySpeech;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityTranslator;
import com.eltefen.englishurdu.learnenglish.appdict.overlay.ClipBoardForegroundService;
import com.eltefen.englishurdu.learnenglish.appdict.overlay.MyAccessibilityService;
import com.eltefen.englishurdu.learnenglish.appdict.utils.HelperService;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.eltefen.stubs.WebStandIn;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Issue 12: copy-to-translate (ClipBoardForegroundService) and screen translate (MyAccessibilityService). */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * The text the overlays are expected to show as the translation of "water"; every translation
     * assertion compares a TextView against it.
     */
    private static final String URDU_WATER = "\u067e\u0627\u0646\u06cc";
    private Application app;
    private WebStandIn server;
    /**
     * Holds the clipboard service's controller so that tearDown can destroy it; a test that
     * destroys the service itself sets this to null so that it is not destroyed twice.
     */
    private ServiceController<ClipBoardForegroundService> clipboardService;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new server is started for each test and stopped in tearDown.
        server = TranslatorTest.startServer();
    }

    @After
    public void tearDown() {
        // its running state is static: stop it, as the system would, before the next test
        if (clipboardService != null) clipboardService.destroy();
        server.stop();
    }

    // ---- copy to translate (the clipboard is watched only below Android 10) ----

    @Test
    @Config(sdk = 28)
    public void copiedTextShowsOverlayWithUrduAndMoreOpensTranslator() throws Exception {
        // Instant translate is on and the network is Wi-Fi, so the copy should open the full
        // translation overlay straight away.
        ClipBoardForegroundService service = startClipboardService(true, ConnectivityManager.TYPE_WIFI);
        copy("water");

        // The overlay window is the root view whose tree holds the target text view; the same root
        // is reused after the translation arrives.
        View overlay = window(service, R.id.text_target_overlay);
        assertNotNull("overlay shown", overlay);
        assertEquals("water", text(overlay, R.id.text_source_overlay));
        // The translation arrives later, so the test polls until the target view holds the
        // expected text.
        waitUntil(() -> URDU_WATER.equals(text(overlay, R.id.text_target_overlay)));

        // Tapping "more" must start ActivityTranslator with SOURCE and TARGET extras and remove
        // the overlay window from the window manager.
        overlay.findViewById(R.id.text_more_overlay).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityTranslator.class.getName(), more.getComponent().getClassName());
        assertEquals("water", more.getStringExtra("SOURCE"));
        assertEquals(URDU_WATER, more.getStringExtra("TARGET"));
        assertFalse("overlay closed", windows(service).contains(overlay));
    }

    @Test
    @Config(sdk = 28)
    public void withoutInstantCopyShowsButtonWhoseTapTranslatesOnlineWhenModelCannotDownload() throws Exception {
        // mobile data only: the offline model needs Wi-Fi, so the overlay falls back to TranslateAPI
        ClipBoardForegroundService service = startClipboardService(false, ConnectivityManager.TYPE_MOBILE);
        copy("water");

        assertNull(window(service, R.id.text_target_overlay));
        View button = window(service, R.id.btnFab);
        assertNotNull("floating button shown", button);
        View handle = button.findViewById(R.id.linearLayout);
        // A DOWN and an UP at the same point count as a tap on the button's handle, which replaces
        // the button with the overlay.
        touch(handle, MotionEvent.ACTION_DOWN, 10, 10);
        touch(handle, MotionEvent.ACTION_UP, 10, 10);
        assertFalse("button gone", windows(service).contains(button));

        View overlay = window(service, R.id.text_target_overlay);
        // The overlay first shows the progress string, before any result.
        assertEquals(app.getString(R.string.translate_progress), text(overlay, R.id.text_target_overlay));
        // With frames paused, delayed main-thread work runs only when the clock moves, so 1.1 s is
        // passed before polling for the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitUntil(() -> URDU_WATER.equals(text(overlay, R.id.text_target_overlay)));
    }

    @Test
    @Config(sdk = 28)
    public void serviceStartedTwiceStopsWatchingTheClipboardOnceDestroyed() {
        ClipBoardForegroundService service = startClipboardService(true, ConnectivityManager.TYPE_WIFI);
        // A second start command (start id 2) and then a destroy: the copy afterwards must raise
        // nothing, so the clipboard is no longer watched after two starts.
        clipboardService.startCommand(0, 2).destroy();
        // Already destroyed, so tearDown must skip it.
        clipboardService = null;
        copy("water");
        assertTrue("no overlay from the destroyed service", windows(service).isEmpty());
    }

    @Test
    public void foregroundNotificationOpensMainActivityOnPersonalizeTab() {
        // The action "start" is the same one the restart receiver is checked for below.
        Intent start = new Intent(app, ClipBoardForegroundService.class).setAction("start");
        ClipBoardForegroundService service = Robolectric.buildService(ClipBoardForegroundService.class, start)
                .create().startCommand(0, 1).get();
        // The foreground notification id is fixed, and the test pins its value.
        assertEquals(8466503, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's content intent is unwrapped to the Intent it would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Launching MainActivity with that intent must select the personalize item and show
        // FragmentPersonalizeNew.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.action_personalize, nav.getSelectedItemId());
        FragmentPersonalizeNew personalize = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentPersonalizeNew) personalize = (FragmentPersonalizeNew) f;
        assertNotNull(personalize);
        assertTrue(personalize.isVisible());
    }

    @Test
    public void receiverRestartsStoppedServiceOnlyWhileCopyToTranslateIsOn() {
        // With copy-to-translate saved as on, destroying the service must lead to a restart with
        // action "start" once the looper runs.
        PreferenceHelper.getInstance().save(app, "copyToTranslate", true);
        serviceStartedAndStopped();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(app).getNextStartedService();
        assertNotNull("restarted", restart);
        assertEquals(ClipBoardForegroundService.class.getName(), restart.getComponent().getClassName());
        assertEquals("start", restart.getAction());

        // With the preference off, the same destroy must start nothing.
        PreferenceHelper.getInstance().save(app, "copyToTranslate", false);
        serviceStartedAndStopped();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    // ---- screen translate ----

    @Test
    public void widgetShowsAndMagnifierTranslatesTextUnderIt() throws Exception {
        // startAccessibilityService sends a window-state event, which should bring up the floating
        // widget.
        MyAccessibilityService service = startAccessibilityService();
        View widget = window(service, R.id.btnFab);
        assertNotNull("widget shown", widget);

        // On a TextView the result is a popup with the translation, and the node itself receives
        // no actions.
        AccessibilityNodeInfo word = dragMagnifierOver(service, widget, "android.widget.TextView", "water");
        waitUntil(() -> window(service, R.id.tv_tra) != null
                && URDU_WATER.equals(text(window(service, R.id.tv_tra), R.id.tv_tra)));
        assertTrue(((ShadowAccessibilityNodeInfo) Shadow.extract(word)).getPerformedActionsWithArgs().isEmpty());
    }

    @Test
    public void magnifierOverEditTextReplacesItsTextWithEnglish() throws Exception {
        MyAccessibilityService service = startAccessibilityService();
        // On an EditText the translation is written back into the field instead of being shown in
        // a popup.
        AccessibilityNodeInfo field = dragMagnifierOver(service, window(service, R.id.btnFab),
                "android.widget.EditText", URDU_WATER);
        ShadowAccessibilityNodeInfo shadow = Shadow.extract(field);
        waitUntil(() -> !shadow.getPerformedActionsWithArgs().isEmpty());
        // The first action must be ACTION_SET_TEXT whose text argument is "water".
        Pair<Integer, Bundle> action = shadow.getPerformedActionsWithArgs().get(0);
        assertEquals(AccessibilityNodeInfo.ACTION_SET_TEXT, (int) action.first);
        assertEquals("water", action.second.getCharSequence(
                AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        assertNull("no popup for a field", window(service, R.id.tv_tra));
    }

    @Test
    public void circleMenuOpensSpeechAndCloseStopsTheWidget() {
        // Frames are paused before the service starts, so the widget's endless ripple cannot run
        // on to the widget's timeout.
        pauseFrames();
        MyAccessibilityService service = startAccessibilityService();
        tap(window(service, R.id.btnFab));
        // A tap on the widget opens the circle menu window.
        View menu = window(service, R.id.rl_widget_parent);
        assertNotNull("circle menu", menu);
        // The translate item must open ActivitySpeech, close the menu and put the widget back.
        menu.findViewById(R.id.tv_widget_translate).performClick();
        assertEquals(ActivitySpeech.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(window(service, R.id.rl_widget_parent));
        assertNotNull("widget back", window(service, R.id.btnFab));

        tap(window(service, R.id.btnFab));
        // Close is tapped, and then a click event lets the service react; afterwards no window may
        // remain.
        window(service, R.id.rl_widget_parent).findViewById(R.id.tv_widget_close).performClick();
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        assertTrue(windows(service).isEmpty());
        // The default passed here is true, so a false result proves that false was actually saved
        // for both keys.
        assertFalse(PreferenceHelper.getInstance().getBoolean(app, "runtimeTranslate", true));
        assertFalse(PreferenceHelper.getInstance().getBoolean(app, "drawover", true));
    }

    // ---- helpers ----

    /**
     * The floating button's ripple animates for ever; with Robolectric's default, each frame moves
     * the clock, so an idle would run it on to the button's 6 s timeout at once. Paused, frames
     * (and the messages behind a layout) run only as the test moves the clock.
     */
    private static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private ClipBoardForegroundService startClipboardService(boolean instant, int network) {
        pauseFrames();
        // The clipboard is watched only when the copy-to-translate preference is on; the instant
        // flag chooses between the direct overlay and the floating button.
        PreferenceHelper.getInstance().save(app, "copyToTranslate", true);
        PreferenceHelper.getInstance().save(app, "instantTranslate", instant);
        ShadowSettings.setCanDrawOverlays(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network type decides whether the offline model can download: Wi-Fi allows it, while
        // mobile data makes the overlay fall back to the online path.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                network, 0, true, NetworkInfo.State.CONNECTED));
        // The service is started through HelperService, and the Intent it sent is captured so that
        // the service receives exactly the action and extras the app would pass.
        HelperService.startOverlayService(app);
        Intent start = shadowOf(app).getNextStartedService();
        clipboardService = Robolectric.buildService(ClipBoardForegroundService.class, start).create().startCommand(0, 1);
        // copies within 500 ms of the last one are ignored; the device has been up for a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return clipboardService.get();
    }

    /**
     * Sets the primary clip and then moves the clock 100 ms so that the clipboard listener's
     * main-thread work runs.
     */
    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("copied", text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Creates, starts (id 1) and destroys a service built with action "start"; the destroy is what
     * lets the restart path run.
     */
    private void serviceStartedAndStopped() {
        Intent start = new Intent(app, ClipBoardForegroundService.class).setAction("start");
        ServiceController<ClipBoardForegroundService> controller =
                Robolectric.buildService(ClipBoardForegroundService.class, start).create().startCommand(0, 1);
        controller.destroy();
    }

    private MyAccessibilityService startAccessibilityService() {
        // Marks this service as enabled in the secure settings, using its canonical class name
        // after the package name.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName());
        // Screen translate must be switched on in preferences for the widget to appear.
        PreferenceHelper.getInstance().save(app, "runtimeTranslate", true);
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        // A window-state event is what makes the service show the widget.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        return service;
    }

    /**
     * Holds the widget and drags it slowly, so that it turns into the magnifier, then holds it over
     * a node with the given class and text placed at the magnifier's centre; returns that node.
     */
    private AccessibilityNodeInfo dragMagnifierOver(MyAccessibilityService service, View widget,
                                                    String className, String text) {
        // A DOWN followed by a MOVE at the same point and a 100 ms wait turns the held widget into
        // the magnifier.
        View handle = widget.findViewById(R.id.linearLayout);
        touch(handle, MotionEvent.ACTION_DOWN, 100, 100);
        touch(handle, MotionEvent.ACTION_MOVE, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View magnifier = widget.findViewById(R.id.btnFab);
        int[] at = new int[2];
        magnifier.getLocationOnScreen(at);
        // Centre of the magnifier on screen: for a magnifier at (300, 500) sized 80×80 this gives
        // (340, 540).
        int x = at[0] + magnifier.getWidth() / 2, y = at[1] + magnifier.getHeight() / 2;
        // The root spans 2000×4000 so that any magnifier position lies inside it.
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, new Rect(0, 0, 2000, 4000));
        // A 120×40 node centred on the magnifier; with the centre (340, 540) its bounds are (280,
        // 520, 400, 560).
        AccessibilityNodeInfo word = node(className, text, new Rect(x - 60, y - 20, x + 60, y + 20));
        ((ShadowAccessibilityNodeInfo) Shadow.extract(root)).addChild(word);
        shadowOf(service).setRootInActiveWindow(root);

        // The widget is held still for 1.5 s, and then one more MOVE and an idle make the service
        // read the node under the magnifier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(handle, MotionEvent.ACTION_MOVE, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        return word;
    }

    /**
     * Builds a detached node with the given class, text and screen bounds; the text may be null,
     * as it is for the root.
     */
    private static AccessibilityNodeInfo node(String className, String text, Rect bounds) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setBoundsInScreen(bounds);
        return node;
    }

    /**
     * The UP lands 2 px and 1 px from the DOWN, a small enough move to count as a tap rather than
     * a drag.
     */
    private static void tap(View widget) {
        View handle = widget.findViewById(R.id.linearLayout);
        touch(handle, MotionEvent.ACTION_DOWN, 50, 50);
        touch(handle, MotionEvent.ACTION_UP, 52, 51);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The event's down time and event time are both the current uptime; it is recycled after
     * dispatch because obtain takes it from a pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The views added through this context's WindowManager, read from its Robolectric shadow.
     */
    private static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Returns the first added window whose tree contains the id, or null when none does.
     */
    private static View window(Context context, int id) {
        for (View view : windows(context))
            if (view.findViewById(id) != null) return view;
        return null;
    }

    /**
     * If the id is absent, findViewById returns null and the getText call throws a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fails after 10 s of wall-clock time; each round sleeps 20 ms of real time and then moves the
     * looper clock 20 ms.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
