/*
 * Shows a floating button over other apps from an accessibility service. A slow drag walks the
 * active window's accessibility node tree for the node under the button's center. It then either
 * overlays that node's translation on it or, for an EditText, writes an English translation into
 * the field. Stored preferences drive the lifecycle: "runtimeTranslate" and "stopped" decide
 * whether events show or tear down the button, and "lastX"/"lastY" hold its resting spot. All show
 * paths share one button view, its layout params and one handler whose two-tick timer fades the
 * button and then docks it at the screen edge.
 */
package com.eltefen.englishurdu.learnenglish.appdict.overlay;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivitySpeech;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.eltefen.englishurdu.learnenglish.appdict.utils.TranslateAPI;

import java.util.Arrays;
import java.util.List;

/**
 * The floating button (fabView via windowManagerFab) and the translation bubble (windowView via
 * windowManager) are each created lazily and set back to null when dismissed, so the next show
 * inflates a fresh view.
 */
public class MyAccessibilityService extends AccessibilityService {
    /**
     * Image view inside fabView; looked up again on every showFabAccess and also used by
     * onConfigurationChanged, which therefore relies on an earlier show having set it.
     */
    private AppCompatImageView btnFloating;
    /**
     * drawOverVisible keeps repeated accessibility events from showing the button again once it is
     * shown; destroyed makes the teardown run only once per stop, until the button is shown again.
     */
    private boolean drawOverVisible, destroyed;
    private WindowManager windowManagerFab;
    private View fabView;
    /**
     * Position and window settings of the button, shared by showFabAccess, the drag handlers,
     * goToLastLoc, showMovableFab and onConfigurationChanged; drags change x and y in place, while
     * showFabAccess and onConfigurationChanged replace it with one built from saved or screen
     * values.
     */
    private WindowManager.LayoutParams layoutPARAMS;
    /**
     * Handed to ClipBoardForegroundService in onAccessibilityEvent; onOverlay shows the button
     * through showFabAccess(null), and offOverlay removes it.
     */
    private ClipBoardForegroundService.Hover listener = new ClipBoardForegroundService.Hover() {
        @Override
        public void onOverlay() {
            showFabAccess(null);
        }

        @Override
        public void offOverlay() {
            dismissFloatingFab();
        }

    };
    /**
     * True while the button is docked as a half-icon at the edge; ACTION_UP checks it so a tap on
     * the docked icon restores the full button instead of opening the menu.
     */
    private boolean isSideWidget = false;
    /**
     * Set when a node-tree lookup starts and cleared again by sideFab when the button docks.
     */
    boolean isProcessed = false;
    private static String textToProcess;
    private static final String TAG = "ClipBoardService";
    /**
     * Static, so the values are shared across the process; textProcess is read and reset once by
     * showFabAccess, and isOverlayDisplayed is set when the button shows and cleared when it is
     * removed.
     */
    private static boolean textProcess = false, isOverlayDisplayed = false;
    private Handler handler = new Handler();
    /**
     * Tick counter for the handler's timer: tick 1 fades, tick 2 docks, any other value resets.
     * ACTION_DOWN and dismissFloatingFab set it to 0 and clear the handler so a docking never
     * lands in the middle of a gesture.
     */
    private int handlerCount;
    /**
     * mLastHoverTime spaces node-tree lookups at least 1200 ms apart; onDownTime is the
     * ACTION_DOWN time, and a drag must have lasted over 500 ms before any lookup.
     */
    private long mLastHoverTime = 0L, onDownTime = 0L;
    private VelocityTracker mVelocityTracker = null;
    /**
     * Screen bounds of the node whose text was last shown; lookups are skipped while the button's
     * center stays inside it, and ACTION_UP resets it to empty.
     */
    private Rect mRectangle = new Rect(0, 0, 0, 0);
    /**
     * Queue for the node-tree walk; cleared as soon as a matching node is found so the visits
     * still waiting are dropped.
     */
    private Handler recursiveHandler = new Handler();
    /**
     * Text last shown or written; a node with the same text is skipped, and ACTION_UP and
     * removeMeaningOverlay reset it so that text can be shown again.
     */
    private String tempText = "";
    /**
     * isPotrait follows the orientation reported to onConfigurationChanged and gates saving the
     * position in move mode. When runPotrait is set, ACTION_UP rebuilds the button and the
     * portrait branch of onConfigurationChanged leaves its position alone.
     */
    private boolean runPotrait = false, isPotrait = true;
    /**
     * Pixels by which the display's bottom exceeds the measured helper window height in
     * showMagicOverlay; passed to getParams so the bubble is raised by that amount.
     */
    private int diff = 0;
    private WindowManager windowManager;
    private View windowView;
    /**
     * Subtracted from a node's top edge when placing the bubble; the constructor sets it to 70 px
     * when Build.MANUFACTURER matches its string ignoring case, and it stays 0 otherwise.
     */
    private int yOffsetForXiaomi = 0;
    /**
     * Language codes resolved in showMagicOverlay just before translateMagic uses them for bubble
     * translations.
     */
    private String srcLanguage, tgtLanguage;
    private boolean showMeaning;
    private Handler meaningHandler = new Handler();
    /**
     * Source text of the most recent successful translation.
     */
    private String detectedText = "";
    boolean isDialogVisible = false;

    public MyAccessibilityService() {
        showMeaning = false;
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
            yOffsetForXiaomi = 70;
    }

    /**
     * Runs on every accessibility event and re-reads the preferences each time, so the button
     * follows changes made elsewhere, such as the menu's close item. With "runtimeTranslate" on
     * and "stopped" off the button is shown once; with "runtimeTranslate" off and "stopped" on it
     * is torn down once; any other mix leaves it as it is. Afterwards it makes sure the foreground
     * service, when running, holds this class's hover listener.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        try {
            Log.e("accb", "onAccessibilityEvent");
            if(!drawOverVisible && PreferenceHelper.getInstance().getBoolean(this,"runtimeTranslate",false) && !PreferenceHelper.getInstance().getBoolean(this,"stopped",false)) {
                Log.e("accb", "onAccessibilityEvent if");
                // "drawover" is saved as true here and false in doOnDestroy, mirroring
                // drawOverVisible in storage.
                PreferenceHelper.getInstance().save(this, "drawover", true);
                showFabAccess(null);
                drawOverVisible = true;
                // Clearing destroyed lets a later stop run the teardown again.
                destroyed = false;
            }
            else if(!PreferenceHelper.getInstance().getBoolean(this,"runtimeTranslate",false) && PreferenceHelper.getInstance().getBoolean(this,"stopped",false)) {
                // The return after teardown skips the hover-listener step below, so the foreground
                // service's listener is left as it was.
                Log.e("accb", "onAccessibilityEvent else");
                if(!destroyed) {
                    destroyed = true;
                    doOnDestroy();
                }
                return;
            }
            // With no root window the listener is cleared; when getListenerHover then reports
            // none, the next check installs this class's listener again.
            if (getRootInActiveWindow() == null && ClipBoardForegroundService.getServiceObject() != null)
                ClipBoardForegroundService.getServiceObject().setListenerHover(null);
            if (ClipBoardForegroundService.getServiceObject() != null) {
                if (ClipBoardForegroundService.getServiceObject().getListenerHover() == null)
                    ClipBoardForegroundService.getServiceObject().setListenerHover(listener);
            }

        } catch (Exception ignored) {
            // Any failure, for example from the preference helper or the window calls, is only
            // logged, so one bad event does not stop the service.
            ignored.printStackTrace();
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the same teardown as a stop, so the button is not left on screen after the service
        // ends.
        doOnDestroy();
    }

    /**
     * Resetting drawOverVisible lets the next qualifying event show the button again.
     */
    private void doOnDestroy() {
        drawOverVisible = false;
        PreferenceHelper.getInstance().save(this, "drawover", false);
        dismissFloatingFab();
    }

    /**
     * Shows or refreshes the floating button and wires its drag handling. A pending textProcess
     * flag docks the button at once, but only if "runtimeTranslate" is on. A non-null action
     * updates an already attached button and starts the fade-then-dock timer. A null action, which
     * every caller in this file passes, restores the button at the saved spot through goToLastLoc.
     */
    public void showFabAccess(String action) {
        final boolean isFromSpeech = action == null;
        isOverlayDisplayed = true;
        isSideWidget = false;

        try {
            if (windowManagerFab == null)
                windowManagerFab = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            if (fabView == null)
                fabView = LayoutInflater.from(this).inflate(R.layout.fab_overlay, null, false);

            // Starting the ripple here makes every show begin animated; the docking paths stop it
            // again.
            final RippleClass ripple = getMyRipple(fabView);
            // The saved position, defaulting to x 0 and y 700, replaces any drag position;
            // getParams is given 0 as its y shift.
            layoutPARAMS = getParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    0, PreferenceHelper.getInstance().getInt(this, "lastX", 0), PreferenceHelper.getInstance().getInt(this, "lastY", 700), Gravity.TOP, Gravity.START);

            btnFloating = fabView.findViewById(R.id.btnFab);
            // The flag is consumed whichever way this branch goes; with "runtimeTranslate" off
            // nothing is shown.
            if (isTextProcess()) {
                setTextProcess(false);
                if (PreferenceHelper.getInstance().getBoolean(this, "runtimeTranslate", false)) {
                    btnFloating.setAlpha(1.0f);
                    stopRipple(ripple);
                    sideFab(btnFloating);
                    isSideWidget = true;
                    windowManagerFab.addView(fabView, layoutPARAMS);
                }
            } else if (!isFromSpeech) {
                btnFloating.setBackgroundResource(R.drawable.ic_floating_ball);
                // updateViewLayout needs fabView to be attached already; on a detached view it
                // throws, and the outer catch logs it.
                windowManagerFab.updateViewLayout(fabView, layoutPARAMS);
                handler.removeCallbacksAndMessages(null);
                handlerCount = 0;
                // 3 s after this call, tick 1 fades the button to 0.5 and the ripple to 0.2 and
                // posts itself again. Another 3 s later, tick 2 docks it. The button therefore
                // sits docked 6 s after a show unless a touch clears the handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlerCount++;
                        if (handlerCount == 1) {
                            btnFloating.setAlpha(0.5f);
                            ripple.setAlpha(0.2f);
                            windowManagerFab.updateViewLayout(fabView, layoutPARAMS);
                            handler.postDelayed(this, 3000);
                        } else if (handlerCount == 2) {
                            handlerCount = 0;
                            handler.removeCallbacksAndMessages(null);
                            if (ViewCompat.isAttachedToWindow(fabView)) {
                                btnFloating.setAlpha(1.0f);
                                stopRipple(ripple);
                                sideFab(btnFloating);
                                isSideWidget = true;
                                windowManagerFab.updateViewLayout(fabView, layoutPARAMS);
                            }
                        } else {
                            handlerCount = 0;
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                }, 3000);
            } else {
                // Restores the full button at the saved position and starts the same
                // fade-then-dock timer there.
                if(action == null) {
                    goToLastLoc(layoutPARAMS, ripple, btnFloating);
                }
                else {
                    btnFloating.setAlpha(1.0f);
                    stopRipple(ripple);
                    sideFab(btnFloating);
                    isSideWidget = true;
                    if (ViewCompat.isAttachedToWindow(fabView))
                        windowManagerFab.removeView(fabView);
                    windowManagerFab.addView(fabView,layoutPARAMS);
                }
            }
            // Installed on every call, replacing the previous listener; the anonymous class keeps
            // the gesture's start position between events.
            fabView.findViewById(R.id.linearLayout).setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(final View view, MotionEvent motionEvent) {

                    final int index = motionEvent.getActionIndex();
                    final int action = motionEvent.getActionMasked();
                    // The pointer id at the event's action index selects whose velocity is read
                    // during a move.
                    final int pointerId = motionEvent.getPointerId(index);

                    // Switching on getAction rather than the masked action means second-finger
                    // events, which carry a pointer index, fall to default and are not consumed.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Start time for the 500 ms hold that must pass before a lookup.
                            onDownTime = SystemClock.elapsedRealtime();
                            // Cancelling the timer keeps the button from fading or docking while
                            // it is held.
                            handler.removeCallbacksAndMessages(null);
                            handlerCount = 0;
                            // One tracker is reused across gestures and cleared on each
                            // ACTION_DOWN; after a cancel has recycled it, a new one is obtained.
                            if (mVelocityTracker == null) {
                                mVelocityTracker = VelocityTracker.obtain();
                            } else {
                                mVelocityTracker.clear();
                            }
                            mVelocityTracker.addMovement(motionEvent);
                            // Both the layout position and the raw finger position are kept, so
                            // moves can apply the finger's offset to the original position.
                            initialX = layoutPARAMS.x;
                            initialY = layoutPARAMS.y;
                            initialTouchX = motionEvent.getRawX();
                            initialTouchY = motionEvent.getRawY();
                            // Returning true claims the gesture so later MOVE and UP events arrive
                            // here.
                            return true;
                        case MotionEvent.ACTION_UP:
                            onDownTime = 0L;
                            // Total finger travel since ACTION_DOWN, rounded to whole pixels.
                            // Under 15 px on both axes counts as a tap: (10, -12) opens the menu,
                            // while (20, 0) sends the button back to its saved spot.
                            int xDiff = Math.round(motionEvent.getRawX() - initialTouchX);
                            int yDiff = Math.round(motionEvent.getRawY() - initialTouchY);
                            // Resetting the last-shown bounds and text lets the next drag show the
                            // same node again.
                            mRectangle = new Rect(0, 0, 0, 0);
                            tempText = "";
                            if (runPotrait) {
                                runPotrait = false;
                                windowManagerFab.removeView(fabView);
                                showFabAccess(null);
                            } else {
                                if (isSideWidget) {
                                    // A tap on the docked icon restores the full button only while
                                    // this service is still enabled in system settings; otherwise
                                    // the button is removed and "runtimeTranslate" is turned off.
                                    if (isAccessibilitySettingsOn())
                                        goToLastLoc(layoutPARAMS, ripple, btnFloating);
                                    else {
                                        dismissFloatingFab();
                                        PreferenceHelper.getInstance().save(MyAccessibilityService.this, "runtimeTranslate", false);
                                    }
                                } else if (Math.abs(xDiff) < 15 && Math.abs(yDiff) < 15) {
                                    // A tap without dragging opens the circle menu
                                    isOverlayDisplayed = false;
                                    // The button is removed before the menu is added, and each
                                    // menu action puts it back or stops the feature.
                                    windowManagerFab.removeView(fabView);
                                    showCircleOverlay();
                                } else {
                                    goToLastLoc(layoutPARAMS, ripple, btnFloating);
                                }
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // With the feature off the move is swallowed and the button stays
                            // still.
                            if (!PreferenceHelper.getInstance().getBoolean(MyAccessibilityService.this, "runtimeTranslate", false))
                                return true;

                            if (isAccessibilitySettingsOn()) {
                                handler.removeCallbacksAndMessages(null);
                                int xDiff1 = Math.round(motionEvent.getRawX() - initialTouchX);
                                int yDiff1 = Math.round(motionEvent.getRawY() - initialTouchY);

                                if (ripple.isRippleAnimationRunning())
                                    stopRipple(ripple);

                                // The position follows the finger's offset and is lifted 100 px;
                                // e.g. a start y of 700 and a 50 px drag down give y 650.
                                layoutPARAMS.x = initialX + xDiff1;
                                layoutPARAMS.y = initialY + yDiff1 - 100;
                                mVelocityTracker.addMovement(motionEvent);
                                // Units of 1000 give velocity in pixels per second. The check
                                // below starts a lookup only after the 500 ms hold and once the
                                // button moves at 20 px/s or less on both axes.
                                mVelocityTracker.computeCurrentVelocity(1000);
                                btnFloating.setAlpha(1.0f);
                                btnFloating.setImageDrawable(null);
                                // Shows the magnifier icon for as long as the button is dragged.
                                btnFloating.setBackgroundResource(R.drawable.ic_widget_magnifier);
                                windowManagerFab.updateViewLayout(fabView, layoutPARAMS);

                                // Look up the text under the magnifier once the drag has slowed down
                                if ((SystemClock.elapsedRealtime() - onDownTime) > 500 &&
                                        Math.abs(mVelocityTracker.getXVelocity(pointerId)) >= 0 && Math.abs(mVelocityTracker.getXVelocity(pointerId)) <= 20 &&
                                        Math.abs(mVelocityTracker.getYVelocity(pointerId)) >= 0 && Math.abs(mVelocityTracker.getYVelocity(pointerId)) <= 20) {
                                    final int[] location = new int[2];
                                    btnFloating.getLocationOnScreen(location);
                                    // Center of the button on screen; node bounds are tested
                                    // against this point.
                                    int x = location[0] + (btnFloating.getWidth() / 2);
                                    int y = location[1] + (btnFloating.getHeight() / 2);

                                    // A lookup runs only when the center has left the last shown
                                    // node's bounds, a window root exists and over 1200 ms have
                                    // passed since the previous lookup; e.g. after one at 5000 ms
                                    // the next may start after 6200 ms.
                                    if (!mRectangle.contains(x, y) && getRootInActiveWindow() != null &&
                                            SystemClock.elapsedRealtime() - mLastHoverTime > 1200) {
                                        isProcessed = true;
                                        mLastHoverTime = SystemClock.elapsedRealtime();
                                        // Pending visits from an earlier walk are dropped before
                                        // the new walk begins.
                                        recursiveHandler.removeCallbacksAndMessages(null);
                                        recursiveCallHandler(getRootInActiveWindow(), x, y);
                                    }
                                }
                            } else {
                                // Reached when the service is no longer listed as enabled; it only
                                // records that in accessVisible and does not move the button.
                                if (!accessVisible)
                                    accessVisible = true;
                            }
                            return true;

                        case MotionEvent.ACTION_CANCEL:
                            try {
                                // A cancelled gesture does no snapping and no lookup; only the
                                // tracker is released.
                                mVelocityTracker.recycle();
                                mVelocityTracker = null;
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                                if(mVelocityTracker!=null)
                                    mVelocityTracker.clear();
                            }
                            return true;
                        default:
                            // Other actions are not consumed.
                            return false;
                    }
                }
            });
        } catch (Exception ignored) {
            // Window errors while adding or updating the button are logged, and the rest of the
            // show is abandoned.
            ignored.printStackTrace();
        }
    }

    /**
     * Visits one node per posted message and posts one message per child. With zero delay the
     * messages run in arrival order, so the tree is walked breadth first. getNodeText stops the
     * walk by clearing recursiveHandler once a node matches. A node's text is preferred over its
     * content description, and blank values are skipped. WebView nodes give no text themselves,
     * but their children are still visited.
     */
    public void recursiveCallHandler(final AccessibilityNodeInfo tempNodeInfo, final int x, final int y) {
        recursiveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // getChild can return null, and such a child is dropped here.
                    if (tempNodeInfo == null) return;

                    if (!tempNodeInfo.getClassName().equals("android.webkit.WebView")) {
                        if (tempNodeInfo.getText() != null && !tempNodeInfo.getText().toString().trim().equals("")) {
                            getNodeText(tempNodeInfo, tempNodeInfo.getText().toString(), x, y);
                        } else if (tempNodeInfo.getContentDescription() != null && !tempNodeInfo.getContentDescription().toString().trim().equals("")) {
                            getNodeText(tempNodeInfo, tempNodeInfo.getContentDescription().toString(), x, y);
                        }
                    }

                    if (tempNodeInfo.getChildCount() < 1)
                        return;
                    for (int i = 0; i < tempNodeInfo.getChildCount(); i++)
                        recursiveCallHandler(tempNodeInfo.getChild(i), x, y);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }, 0);
    }

    private boolean accessVisible = false;

    /**
     * Handles a node whose text was found. It filters out nodes too big to be one piece of text,
     * nodes not under the point and text already shown. It then translates the text either into
     * the field itself or into a bubble over the node.
     */
    private void getNodeText(AccessibilityNodeInfo nodeInfo, String text, int x, int y) {
        final Rect rect = new Rect();
        nodeInfo.getBoundsInScreen(rect);
        // Skip nodes that are too large, not under the point, or already shown
        if (((nodeInfo.getClassName().equals("android.view.ViewGroup") ||
                nodeInfo.getClassName().equals("android.view.View") || rect.bottom - rect.top >= getScreenHeight() - 150) &&
                (rect.bottom - rect.top >= getScreenHeight() - 300)) || !rect.contains(x, y) || tempText.equals(text)) {
            // Size filter on a 2000 px tall screen: a View or ViewGroup at least 1700 px high is
            // skipped, any node at least 1850 px high is skipped, and a TextView 1800 px high
            // passes.
            return;
        }

        // Editable fields on API 21 and up are translated in place from "auto" to "en";
        // ACTION_SET_TEXT, used for that, exists from that API level.
        if (nodeInfo.getClassName().equals("android.widget.EditText") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The node's bounds and text are recorded and the walk is stopped before translating,
            // so one walk yields only one translation.
            mRectangle = new Rect(rect);
            recursiveHandler.removeCallbacksAndMessages(null);
            tempText = text;
            translateMagic(text, null, true, nodeInfo, null);
        } else {
            // The bubble is placed at the node's left edge and at its top edge raised by
            // yOffsetForXiaomi.
            mRectangle = new Rect(rect);
            recursiveHandler.removeCallbacksAndMessages(null);
            tempText = text;
            showMagicOverlay(text, rect, rect.left, rect.top - yOffsetForXiaomi);
        }
    }

    /**
     * Shows the menu of five actions at the button's saved position. Each action first removes the
     * menu. Search, translate and settings open an activity and bring the button back; close stops
     * the feature, and move enters move mode.
     */
    public void showCircleOverlay() {
        final WindowManager windowManagerCircle = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
        params.x = PreferenceHelper.getInstance().getInt(this, "lastX", 0);
        params.y = PreferenceHelper.getInstance().getInt(this, "lastY", 700);

        // A new menu view is inflated per call and captured by the listeners, which remove exactly
        // that view.
        final View overlayCircle = LayoutInflater.from(this).inflate(R.layout.layout_overlay_circle, null, false);
        final RelativeLayout layout = overlayCircle.findViewById(R.id.rl_widget_parent);

        TextView tvSearch = overlayCircle.findViewById(R.id.tv_widget_search);
        // Top drawables are loaded through AppCompatResources so vector resources also work on
        // older API levels.
        tvSearch.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_widget_search), null, null);

        TextView tvClose = overlayCircle.findViewById(R.id.tv_widget_close);
        tvClose.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_widget_close), null, null);

        TextView tvTranslate = overlayCircle.findViewById(R.id.tv_widget_translate);
        tvTranslate.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_widget_mic), null, null);

        TextView tvMove = overlayCircle.findViewById(R.id.tv_widget_move);
        tvMove.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_widget_move), null, null);

        TextView tvSettings = overlayCircle.findViewById(R.id.tv_widget_settings);
        tvSettings.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_widget_settings), null, null);

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (windowManagerCircle != null) windowManagerCircle.removeView(overlayCircle);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service
                // context; SINGLE_TOP reuses an instance already on top.
                startActivity(new Intent(MyAccessibilityService.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                showFabAccess(null);
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (windowManagerCircle != null) windowManagerCircle.removeView(overlayCircle);
                // Writing "runtimeTranslate" false and "stopped" true makes the next accessibility
                // event run the teardown; the button is not shown again here.
                PreferenceHelper.getInstance().save(MyAccessibilityService.this, "runtimeTranslate", false);
                PreferenceHelper.getInstance().save(MyAccessibilityService.this, "stopped", true);
                ClipBoardForegroundService.offServiceView();
            }
        });
        tvTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (windowManagerCircle != null) windowManagerCircle.removeView(overlayCircle);
                startActivity(new Intent(MyAccessibilityService.this, ActivitySpeech.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                showFabAccess(null);
            }
        });

        tvMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (windowManagerCircle != null) windowManagerCircle.removeView(overlayCircle);
                // Move mode starts only when a vibrator service is present, after a 100 ms buzz.
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(100);
                    showMovableFab();
                }
            }
        });

        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (windowManagerCircle != null)
                    windowManagerCircle.removeView(overlayCircle);
                startActivity(new Intent(MyAccessibilityService.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("FROM_OVERLAY", true));
                showFabAccess(null);
            }
        });

        // The menu window spans the screen width at the saved position; getParams adds
        // FLAG_WATCH_OUTSIDE_TOUCH, which delivers the ACTION_OUTSIDE handled below.
        if (windowManagerCircle != null)
            windowManagerCircle.addView(overlayCircle,
                    getParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                            0, PreferenceHelper.getInstance().getInt(this, "lastX", 0),
                            PreferenceHelper.getInstance().getInt(this, "lastY", 700), Gravity.TOP, Gravity.START));

        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {

                    // A touch outside the menu closes it and brings the button back; returning
                    // false lets taps on the items reach their click listeners.
                    case MotionEvent.ACTION_OUTSIDE:
                        if (windowManagerCircle != null) {
                            if (windowManagerCircle != null) windowManagerCircle.removeView(overlayCircle);
                        }
                        showFabAccess(null);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Move mode shows the button with a running ripple at the current layoutPARAMS and lets a drag
     * place it freely, without lookups. A drop snaps it to the nearer side edge and saves the spot
     * in portrait. 3 s after the drop, showFabAccess brings back normal mode; if the button is not
     * touched, the same handover happens 3 s after entry.
     */
    public void showMovableFab() {
        try {
            if (windowManagerFab == null)
                windowManagerFab = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (fabView == null)
                fabView = LayoutInflater.from(this).inflate(R.layout.fab_overlay, null, false);

            final RippleClass rippleBackground = fabView.findViewById(R.id.content);
            rippleBackground.setVisibility(View.VISIBLE);
            rippleBackground.setAlpha(1.0f);
            rippleBackground.startRippleAnimation();

            final AppCompatImageView btnFab = fabView.findViewById(R.id.btnFab);
            btnFab.setBackgroundResource(R.drawable.ic_floating_ball);

            // fabView was removed before the menu opened, so it is added again here.
            windowManagerFab.addView(fabView, layoutPARAMS);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    windowManagerFab.removeView(fabView);
                    showFabAccess(null);
                }
            }, 3000);
            fabView.findViewById(R.id.linearLayout).setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final int index = motionEvent.getActionIndex();
                    final int action = motionEvent.getActionMasked();
                    final int pointerId = motionEvent.getPointerId(index);

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Touching the button cancels the 3 s handover so the user can keep
                            // positioning it.
                            handler.removeCallbacksAndMessages(null);
                            handlerCount = 0;
                            initialX = layoutPARAMS.x;
                            initialY = layoutPARAMS.y;
                            initialTouchX = motionEvent.getRawX();
                            initialTouchY = motionEvent.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:

                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            windowManagerFab.getDefaultDisplay().getMetrics(displayMetrics);
                            // The snap below compares x with half the width; on a 1080 px wide
                            // display x 600 becomes 1080 and x 400 becomes 0.
                            int width = displayMetrics.widthPixels;

                            layoutPARAMS.gravity = Gravity.TOP | Gravity.START;

                            // Snap to the nearest screen edge
                            if (layoutPARAMS.x > (width / 2)) {
                                layoutPARAMS.x = width;
                            } else {
                                layoutPARAMS.x = 0;
                            }

                            // Only portrait drops are saved, so a spot chosen in landscape does
                            // not replace the portrait position that goToLastLoc and showFabAccess
                            // read.
                            if (isPotrait) {
                                PreferenceHelper.getInstance().save(MyAccessibilityService.this, "lastX", layoutPARAMS.x);
                                PreferenceHelper.getInstance().save(MyAccessibilityService.this, "lastY", layoutPARAMS.y);
                            }
                            meaningHandler.removeCallbacksAndMessages(null);
                            showMeaning = false;
                            isSideWidget = false;

                            btnFab.setBackgroundResource(R.drawable.ic_floating_ball);
                            rippleBackground.setVisibility(View.VISIBLE);
                            rippleBackground.startRippleAnimation();
                            windowManagerFab.updateViewLayout(fabView, layoutPARAMS);
                            // 3 s after the drop the button returns to normal mode at the saved
                            // spot; the attach check skips removal when another path has already
                            // taken the view down.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewCompat.isAttachedToWindow(fabView)) {
                                        windowManagerFab.removeView(fabView);
                                        showFabAccess(null);
                                    }
                                    handler.removeCallbacksAndMessages(null);
                                }
                            }, 3000);
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            int xDiff = Math.round(motionEvent.getRawX() - initialTouchX);
                            int yDiff = Math.round(motionEvent.getRawY() - initialTouchY);

                            if (rippleBackground.isRippleAnimationRunning())
                                stopRipple(rippleBackground);

                            // Unlike the normal drag, the button follows the finger exactly,
                            // without the 100 px lift.
                            layoutPARAMS.x = initialX + xDiff;
                            layoutPARAMS.y = initialY + yDiff;

                            btnFab.setAlpha(1.0f);
                            btnFab.setBackgroundResource(R.drawable.ic_floating_ball);
                            windowManagerFab.updateViewLayout(fabView, layoutPARAMS);
                            return true;

                        default:
                            break;
                    }
                    // Unhandled actions fall through to false.
                    return false;
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private boolean isCopied = false;

    /**
     * Translates through TranslateAPI and delivers the result to the bubble or the field. Bubble
     * translations use srcLanguage and tgtLanguage; field translations go from "auto" to "en". tv
     * and bar may be null: bar is null-checked, and tv is used only when editText is false, the
     * bubble path, which passes a view.
     */
    private void translateMagic(final String textToTranslate, final TextView tv, final boolean editText,
                                final AccessibilityNodeInfo tempNodeInfo, final ProgressBar bar) {
        TranslateAPI translateAPI;
        if (!editText)
            translateAPI = new TranslateAPI(srcLanguage, tgtLanguage, textToTranslate);
        else
            translateAPI = new TranslateAPI("auto", "en", textToTranslate);

        translateAPI.setTranslateListener(new TranslateAPI.TranslateListener() {
            @Override
            public void onSuccess(String translatedText) {
                // The source text is remembered only when the translation succeeds.
                detectedText = textToTranslate;

                if (bar != null)
                    bar.setVisibility(View.GONE);

                // In the field path the reply replaces the node's whole text through
                // ACTION_SET_TEXT, with the text passed in the arguments bundle.
                if (!editText) tv.setText(translatedText);
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Bundle arguments = new Bundle();
                    arguments.putCharSequence(AccessibilityNodeInfo
                                    .ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE,
                            translatedText);
                    tempNodeInfo.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
                }
            }

            @Override
            public void onFailure(String ErrorText) {
                Log.d("onFailure", "Error " + ErrorText);

                if (bar != null)
                    bar.setVisibility(View.GONE);

                // In the field path a failure leaves the field untouched.
                if (!editText) {
                    tv.setText(ErrorText);
                }
            }
        });
    }

    /**
     * Shows the translation bubble for a node. It removes any bubble still attached, resolves the
     * language codes and starts the translation. It then adds a full-height helper window whose
     * first layout gives the vertical correction used to place the bubble. Taps on the bubble
     * remove it.
     */
    public void showMagicOverlay(String text, Rect rect, int x, int y) {
        try {
            // The previous bubble view is reused after being detached, so its text view and
            // progress bar serve the new request.
            if (windowView != null) {
                if (windowManager != null && ViewCompat.isAttachedToWindow(windowView))
                    windowManager.removeView(windowView);
            }
            if (windowManager == null)
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (windowView == null)
                windowView = LayoutInflater.from(this).inflate(R.layout.layout_overlay_magic, null, false);

            final ProgressBar pb = windowView.findViewById(R.id.pb_magic);
            final TextView tv = windowView.findViewById(R.id.tv_tra);

            // Saved indexes into the LanguageKey array, defaulting to 20 and 96; a source index of
            // -1 selects "auto".
            int indexSrcLang = PreferenceHelper.getInstance().getInt(this, "indexSrcLang", 20);
            int indexTgtLang = PreferenceHelper.getInstance().getInt(this, "indexTgtLang", 96);

            List<String> languageKey = Arrays.asList(getResources().getStringArray(R.array.LanguageKey));
            srcLanguage = indexSrcLang == -1 ? "auto" : languageKey.get(indexSrcLang);
            tgtLanguage = languageKey.get(indexTgtLang);

            // tv and pb are passed so the reply fills the text and hides the spinner.
            translateMagic(text, tv, false, null, pb);

            // Temporary full-height view used to measure the usable screen area
            final View helperWnd = new View(getApplicationContext());
            try {
                windowManager.addView(helperWnd, getParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT, 0,
                        x, y, Gravity.TOP, Gravity.START));
            } catch (Exception e) {
                e.printStackTrace();
            }

            helperWnd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        Rect mViewRect = new Rect();
                        int helperHeight;
                        // The display size is compared with the helper's laid-out height; e.g. a
                        // display bottom of 2340 and a helper height of 2200 give diff 140, so the
                        // bubble's y becomes the node top minus 140.
                        windowManager.getDefaultDisplay().getRectSize(mViewRect);
                        // The helper serves only this one measurement and is removed before the
                        // bubble is placed.
                        windowManager.removeView(helperWnd);
                        diff = 0;

                        if (mViewRect.bottom > (helperHeight = helperWnd.getHeight()))
                            diff = mViewRect.bottom - helperHeight;

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                        // The text view takes the node's width and its height plus 40 px; a 300 by
                        // 60 node gives a 300 by 100 box.
                        params.width = rect.right - rect.left;
                        params.height = rect.bottom - rect.top + 40;
                        tv.setLayoutParams(params);

                        // For small nodes, 40 px or less wide and 40 px or less tall before the
                        // padding, the spinner shrinks to 20 by 20 px.
                        if (params.width <= 40 && params.height <= 80) {
                            RelativeLayout.LayoutParams paramsPb = (RelativeLayout.LayoutParams) pb.getLayoutParams();
                            paramsPb.width = 20;
                            paramsPb.height = 20;
                            pb.setLayoutParams(paramsPb);
                        }

                        // Text auto-sizes from 2 to 14 sp in 1 sp steps to fit the node-sized box;
                        // the compat call covers versions below O.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            tv.setAutoSizeTextTypeUniformWithConfiguration(2, 14, 1, TypedValue.COMPLEX_UNIT_SP);
                        else
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 2, 14, 1, TypedValue.COMPLEX_UNIT_SP);

                        // A bubble that is still shown is moved; otherwise it is added.
                        if (windowView != null && windowView.isShown())
                            windowManager.updateViewLayout(windowView, getParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                                    diff, x, y, Gravity.TOP, Gravity.START));
                        else
                            windowManager.addView(windowView, getParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                                    diff, x, y, Gravity.TOP, Gravity.START));
                    } catch (IllegalArgumentException ignored) {
                        // IllegalArgumentException from the window manager, such as removing or
                        // updating a view that is not attached, is logged, and the bubble is not
                        // placed.
                        ignored.printStackTrace();
                    }
                }
            });

            windowView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Any touch on the bubble removes it and is consumed; tapping the text also
                    // brings the button back.
                    removeMeaningOverlay();
                    return true;
                }
            });
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeMeaningOverlay();
                    showFabAccess(null);
                }
            });
        } catch (Resources.NotFoundException e) {
            // Only missing resources are caught here; other exceptions reach the caller.
            e.printStackTrace();
        }
    }

    /**
     * Adds the given view centered on screen, 50 px narrower than the screen, and replaces
     * windowManager with a fresh instance.
     */
    private void showCopyBkView(View v) {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = getScreenWidth() - 50;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        windowManager.addView(v, params);
    }

    /**
     * Cancels the timer first, whether or not there is a button to remove. The button is then
     * removed only when the manager exists and the view is attached, and both are nulled so the
     * next show inflates a new view.
     */
    private void dismissFloatingFab() {
        try {
            handlerCount = 0;
            handler.removeCallbacksAndMessages(null);

            if (windowManagerFab == null)
                return;

            // A view that exists but is detached keeps its fields, and later shows reuse it.
            if (fabView == null || !ViewCompat.isAttachedToWindow(fabView))
                return;

            windowManagerFab.removeView(fabView);
            fabView.invalidate();
            isOverlayDisplayed = false;
            windowManagerFab = null;
            fabView = null;
            showMeaning = false;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void removeMeaningOverlay() {
        if (windowManager != null && windowView != null) {
            // The manager and view are nulled so the next bubble is inflated anew, and tempText is
            // cleared so the same text can be shown again.
            windowManager.removeView(windowView);
            windowManager = null;
            windowView = null;
            tempText = "";
        }
    }

    /**
     * Puts the full button back at the saved spot with the ripple running and starts the
     * fade-then-dock timer. Every caller in this file passes layoutPARAMS, so the parameter and
     * the field added below are the same object.
     */
    private void goToLastLoc(final WindowManager.LayoutParams layoutParams, final RippleClass ripple, final AppCompatImageView btnFloating) {
        try {
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.x = PreferenceHelper.getInstance().getInt(this, "lastX", 0);
            layoutParams.y = PreferenceHelper.getInstance().getInt(this, "lastY", 700);
            isSideWidget = false;

            btnFloating.setBackgroundResource(R.drawable.ic_floating_ball);
            ripple.setVisibility(View.VISIBLE);
            ripple.startRippleAnimation();

            // In landscape the button goes to the vertical middle, and to the right edge when the
            // saved x is above 0; e.g. on a 2340 by 1080 display with saved x 1080 it lands at
            // (2340, 540).
            if (!isPotrait) {
                if (PreferenceHelper.getInstance().getInt(this, "lastX", 0) > 0)
                    layoutParams.x = getScreenWidth();
                layoutParams.y = getScreenHeight() / 2;
            }

            // Removing first keeps addView from being called on a view that is already attached.
            if (ViewCompat.isAttachedToWindow(fabView))
                windowManagerFab.removeView(fabView);

            windowManagerFab.addView(fabView, layoutPARAMS);

            // First tick fades the button, second tick docks it to the side
            handlerCount = 0;
            // Tick 1, 3 s later, fades the button to 0.5 and the ripple to 0.3 and posts again;
            // tick 2, after another 3 s, docks it at the side. A button detached before tick 1
            // stops the timer, and one detached before tick 2 is marked hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handlerCount++;
                    if (handlerCount == 1) {
                        if (ViewCompat.isAttachedToWindow(fabView)) {
                            btnFloating.setAlpha(0.5f);
                            ripple.setAlpha(0.3f);
                            handler.postDelayed(this, 3000);
                            windowManagerFab.updateViewLayout(fabView, layoutParams);
                        }
                    } else if (handlerCount == 2) {
                        if (ViewCompat.isAttachedToWindow(fabView)) {
                            stopRipple(ripple);
                            // Ripple alpha goes back to 1 so the next show starts fully visible.
                            ripple.setAlpha(1.0f);
                            btnFloating.setAlpha(1.0f);
                            sideFab(btnFloating);
                            isSideWidget = true;
                            windowManagerFab.updateViewLayout(fabView, layoutParams);
                        } else {
                            isOverlayDisplayed = false;
                            windowManagerFab.removeView(fabView);
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null);
                        handlerCount = 0;
                    }
                }
            }, 3000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 3000);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Reads from windowManagerFab; when that is null, e.g. after dismissFloatingFab, the exception
     * is caught and the stored "screen_width" value is used, defaulting to 0.
     */
    private int getScreenWidth() {
        int width;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManagerFab.getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            width = PreferenceHelper.getInstance().getInt(this, "screen_width", 0);
        }
        return width;
    }


    /**
     * Works like getScreenWidth, with the stored "screen_height" value as fallback.
     */
    private int getScreenHeight() {
        int height;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManagerFab.getDefaultDisplay().getMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            height = PreferenceHelper.getInstance().getInt(this, "screen_height", 0);
        }
        return height;
    }

    /**
     * The docked icon faces the side given by the saved x: above 0 picks the right-edge drawable,
     * 0 or less the left one.
     */
    private void sideFab(AppCompatImageView iv) {
        if (isProcessed) isProcessed = false;
        iv.setImageDrawable(null);
        if (PreferenceHelper.getInstance().getInt(this, "lastX", 0) > 0)
            iv.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_widget_r));
        else iv.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_widget_l));
    }

    /**
     * Hiding the ripple as well as stopping it keeps it off screen while docked.
     */
    private void stopRipple(RippleClass ripple) {
        ripple.stopRippleAnimation();
        ripple.setVisibility(View.GONE);
    }

    /**
     * Public and static, so code outside this class can set the flag before the button is shown;
     * showFabAccess reads it once and resets it.
     */
    public static boolean isTextProcess() {
        return textProcess;
    }

    public static void setTextProcess(boolean processText) {
        textProcess = processText;
    }

    /**
     * Builds overlay window parameters. The type given to the constructor is always replaced: API
     * 26 and up use TYPE_APPLICATION_OVERLAY, earlier levels TYPE_PHONE. yPosition is subtracted
     * from y, e.g. y 500 with yPosition 140 gives 360. The window is not focusable, so keys stay
     * with the app beneath, and outside touches are reported.
     */
    private WindowManager.LayoutParams getParams(int width, int height, int yPosition, int x, int y, int gravity, int anotherGravity) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.x = x;
        layoutParams.y = y - yPosition;
        layoutParams.gravity = gravity | anotherGravity;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        return layoutParams;
    }

    /**
     * Finds the ripple in the button layout, shows it at full opacity and starts it.
     */
    private RippleClass getMyRipple(View fabView) {
        RippleClass rc = fabView.findViewById(R.id.content);
        rc.setVisibility(View.VISIBLE);
        rc.setAlpha(1.0f);
        rc.startRippleAnimation();
        return rc;
    }

    /**
     * Repositions the button on rotation while it is visible. Landscape docks it at the vertical
     * middle on the side given by the saved x, without saving. Portrait restores the saved spot
     * unless runPotrait is set. Both show the docked icon and need btnFloating from an earlier
     * showFabAccess.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!drawOverVisible)
            return;
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPotrait = false;

            int halfScreenHeight = getScreenHeight() / 2;
            layoutPARAMS = getParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    0, PreferenceHelper.getInstance().getInt(this, "lastX", 0) > 0 ? getScreenWidth() : 0, halfScreenHeight, Gravity.TOP, Gravity.START);

            btnFloating.setImageDrawable(null);

            // findViewById on btnFloating matches the view's own id, so this sets the background
            // on btnFloating itself.
            if (PreferenceHelper.getInstance().getInt(this, "lastX", 0) > 0)
                btnFloating.findViewById(R.id.btnFab).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_widget_r));
            else
                btnFloating.findViewById(R.id.btnFab).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_widget_l));

            // Only an attached button is updated; the new params stay in layoutPARAMS either way.
            if (fabView != null && ViewCompat.isAttachedToWindow(fabView))
                windowManagerFab.updateViewLayout(fabView, layoutPARAMS);
        } else {
            isPotrait = true;
            if (!runPotrait) {
                layoutPARAMS = getParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        0, PreferenceHelper.getInstance().getInt(this, "lastX", 0),
                        PreferenceHelper.getInstance().getInt(this, "lastY", 700), Gravity.TOP, Gravity.START);

                btnFloating.setImageDrawable(null);

                if (PreferenceHelper.getInstance().getInt(this, "lastX", 0) > 0)
                    btnFloating.findViewById(R.id.btnFab).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_widget_r));
                else
                    btnFloating.findViewById(R.id.btnFab).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_widget_l));

                if (fabView != null && ViewCompat.isAttachedToWindow(fabView))
                    windowManagerFab.updateViewLayout(fabView, layoutPARAMS);
            }
        }
    }

    /**
     * Checks the system settings for this service. ACCESSIBILITY_ENABLED must be 1, and one
     * colon-separated entry of ENABLED_ACCESSIBILITY_SERVICES must equal, ignoring case, this
     * package name, a slash and this class's canonical name. A missing setting leaves the flag at
     * 0, so the result is false.
     */
    private boolean isAccessibilitySettingsOn() {
        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }
        // Reached when accessibility is off, the list is absent or no entry matched.
        return false;
    }
}
