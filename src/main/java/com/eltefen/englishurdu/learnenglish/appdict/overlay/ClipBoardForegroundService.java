/*
 * Watches the clipboard from a foreground service and, after a copy, offers a translation drawn on
 * top of other apps. onStartCommand puts the service in the foreground with a notification and,
 * below Android Q, registers copyListener. That listener debounces clip changes and calls
 * launchFabOnCopy, which either opens showMeaningOverlay at once or shows a floating button
 * through showFab that fades after 3 s and is removed after 6 s. Tapping the button opens the
 * translation panel, which asks TranslateHelper first and falls back to TranslateAPI after one
 * second. Static fields expose the service's state and instance, and let a registered Hover be
 * told when the button appears and goes away. fabView, windowManagerfab and tvTgt are shared
 * between the button methods and the translation panel.
 */
package com.eltefen.englishurdu.learnenglish.appdict.overlay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationCompat;
import androidx.core.view.ViewCompat;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityTranslator;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.TranslateHelper;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.TranslateViewModel;
import com.eltefen.englishurdu.learnenglish.appdict.utils.NetworkUtil;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.eltefen.englishurdu.learnenglish.appdict.utils.TranslateAPI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ClipBoardForegroundService extends Service {
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id";

    private Handler mTimerUpdateHandler = new Handler();
    private NotificationManager mNotificationManager;
    private static final String TAG = "ClipBoardSerive";

    /**
     * elapsedRealtime of the last copy that had text; copyListener ignores clip changes less than
     * 500 ms after it.
     */
    private long mLastClickTime = 0;
    /**
     * True while a button added by showFabOverlay is on screen; dismissFab and that method's 8 s
     * timer set it back to false.
     */
    private boolean isOverlayDisplayed = false;

    private ClipboardManager mCM;
    /**
     * Static, so getState can read it without a service instance. It is set true only by a start
     * command below Q, and false on create and destroy.
     */
    private static boolean serviceState;
    private Context context;
    /**
     * Set to the running instance in onCreate and returned by getServiceObject; null until the
     * first onCreate.
     */
    private static ClipBoardForegroundService self;
    private WindowManager.LayoutParams layoutPARAMS;
    private ImageView btnFloating;
    /**
     * Counts ticks of showFab's timer: 1 after the first 3 s, 2 when the button is removed.
     */
    private int handlerCount;
    View fabView;
    WindowManager windowManagerfab;
    /**
     * Language codes handed to both TranslateHelper and TranslateAPI.
     */
    private String srcLanguage = "en";
    private String tgtLanguage = "ur";

    public static boolean getState() {
        return serviceState;
    }
    public static ClipBoardForegroundService getServiceObject() {
        return self;
    }


    /**
     * Static, so a listener set through any instance is shared. showFab, its timer and
     * dismissFloatingFab call it only when the drawover preference is on.
     */
    private static ClipBoardForegroundService.Hover listenerHover;
    /**
     * Reassigned by each showMeaningOverlay call, so the translation callbacks and openAppOnClick
     * always act on the view of the latest panel.
     */
    private TextView tvTgt;

    /**
     * offOverlay is called when the floating button is shown; onOverlay is called when the button
     * is removed by its timer or by dismissFloatingFab.
     */
    public interface Hover  {
        void onOverlay();
        void offOverlay();
    }

    public void setListenerHover(ClipBoardForegroundService.Hover view) {
        listenerHover = view;
    }
    public ClipBoardForegroundService.Hover getListenerHover() {
        return listenerHover;
    }

    /**
     * Debounces clip changes against mLastClickTime. For example, a copy handled at 10,000 ms
     * makes a change at 10,300 ms be ignored (300 is not over 500), while one at 10,600 ms is
     * handled.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener copyListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                public void onPrimaryClipChanged() {
                    if (SystemClock.elapsedRealtime() - mLastClickTime > 500) {
                        // On M and above a copy is handled only when copyToTranslate is on and
                        // overlay permission is granted; below M only the preference is checked.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (PreferenceHelper.getInstance().getBoolean(context, "copyToTranslate", false)
                                    && isSystemAlertPermissionGranted(context)) {
                                launchFabOnCopy();
                            }

                        }
                        else{
                            if (PreferenceHelper.getInstance().getBoolean(context, "copyToTranslate", false)){
                                launchFabOnCopy();
                            }
                        }
                    }
                }
            };


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        self = this;
        Log.d("ClipBoardForeg", "onCreate()");
        serviceState = false;

        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            mNotificationManager = ((NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Q on, every command only puts the service in the foreground; the clipboard listener
        // is not registered on these versions.
        if (VERSION.SDK_INT >= VERSION_CODES.Q){
            startForeground(8466503, prepareNotification());
        }
        else{
            if (VERSION.SDK_INT >= VERSION_CODES.O) {
                // Start the service in foreground / ongoing
                // notification to ensure this app is left alone by the
                // system if the user invokes 'Clear All' on the device.
                String action = intent != null? intent.getAction() : null;

                // With no action, as on a sticky restart where the intent is null, the service
                // leaves the foreground and returns before registering the listener.
                if (action == null) {
                    stopForeground(true);
                    return START_STICKY;
                }
                else {
                    // Only the "start" action sets serviceState and shows the notification. Any
                    // other action leaves the foreground but still goes on to register the
                    // listener.
                    if (action.equals("start")) {
                        Log.i(TAG, "Received start Intent ");
                        serviceState = true;

                        startForeground(8466503, prepareNotification());
                    }
                    else {
                        stopForeground(true);
                    }
                }
            }
            else {
                // Below O no notification is used. An intent with any action marks the service
                // started; otherwise the service stops itself.
                if (intent != null && intent.getAction() != null) {
                    serviceState = true;
                }
                else {
                    stopSelf();
                    return START_STICKY;
                }
            }
            intCopy();
        }
        // START_STICKY lets the system recreate the service with a null intent, which then takes
        // the no-action branches above.
        return START_STICKY;
    }

    /**
     * a method that adds a listener to the clipboard. Every command below Q reaches it, so the
     * listener is removed first and stays added once, for onDestroy's one removal.
     */
    private void intCopy() {
        mCM = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (mCM != null) {
            mCM.removePrimaryClipChangedListener(copyListener);
            mCM.addPrimaryClipChangedListener(copyListener);
        }
    }

    /**
     * Only the text of the first clip item is used. Null or empty text does nothing and leaves
     * mLastClickTime unchanged. With instantTranslate on, the panel opens directly; otherwise
     * showMeaning is raised for 8 s and the floating button appears.
     */
    private void launchFabOnCopy() {
        if (mCM.getPrimaryClip() != null &&
                mCM.getPrimaryClip().getItemAt(0) != null &&
                !TextUtils.isEmpty(mCM.getPrimaryClip().getItemAt(0).getText())) {
            String copyText = mCM.getPrimaryClip().getItemAt(0).getText().toString();
            mLastClickTime = SystemClock.elapsedRealtime();
            if (PreferenceHelper.getInstance().getBoolean(context,"instantTranslate",false)){
                showMeaningOverlay(copyText);
            }
            else{
                showMeaning = true;
                // Clearing meaningHandler first means back-to-back copies keep only the newest 8 s
                // timer.
                meaningHandler.removeCallbacksAndMessages(null);
                meaningHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (showMeaning){
                            showMeaning = false;
                        }
                    }
                },8000);
                showFab(copyText);
            }
        }
    }

    /**
     * Removes the button added by showFabOverlay and clears isOverlayDisplayed. It does nothing
     * while windowManagerfab is null.
     */
    private void dismissFab() {

        if (windowManagerfab != null) {

            try {
                windowManagerfab.removeView(fabView);
                fabView.invalidate();
                isOverlayDisplayed = false;
            } catch (Exception e) {
                windowManagerfab.removeView(fabView);
                isOverlayDisplayed = false;
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows a draggable floating button at the saved lastX and lastY, with x measured from the
     * right edge because of END gravity. A fresh view is inflated on each call and stored in
     * fabView, replacing the view showFab used.
     */
    public void showFabOverlay(final String copiedText) {
        // A visible button is removed first, so only one copy is ever added to the window manager
        // from here.
        if (isOverlayDisplayed) {
            dismissFab();
        }
        isOverlayDisplayed = true;
        try {
            windowManagerfab = (WindowManager) getSystemService(WINDOW_SERVICE);
            fabView = LayoutInflater.from(this).inflate(R.layout.fab_overlay, null, false);
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            if (VERSION.SDK_INT >= VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            layoutParams.x = PreferenceHelper.getInstance().getInt(this,"lastX",0);
            layoutParams.y = PreferenceHelper.getInstance().getInt(this,"lastY",700);

            RippleClass rippleClass =fabView.findViewById(R.id.content);
            rippleClass.startRippleAnimation();

            final ImageView floatingButton = fabView.findViewById(R.id.btnFab);
            windowManagerfab.addView(fabView, layoutParams);

            // Removes the button after 8 s if it is still attached. Any touch on its layout
            // cancels this timer, so a touched button stays until a tap dismisses it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (ViewCompat.isAttachedToWindow(fabView)) {
                        isOverlayDisplayed = false;
                        windowManagerfab.removeView(fabView);
                    }

                }
            }, 8000);


            Log.d("getMessage223","iamhere");

            fabView.findViewById(R.id.linearLayout).setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    handler.removeCallbacksAndMessages(null);
                    switch (event.getAction()) {

                        // Records the window position and the raw touch point, so MOVE and UP can
                        // work from deltas.
                        case MotionEvent.ACTION_DOWN:
                            Log.d("getMessageup", "ok");
                            initialX = layoutParams.x;
                            initialY = layoutParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;

                        case MotionEvent.ACTION_UP:
                            Log.d("getMessagedown", "ok");
                            final int Xdiff = (int) (event.getRawX() - initialTouchX);
                            final int Ydiff = (int) (event.getRawY() - initialTouchY);


                            // Movement under 15 px on both axes counts as a tap. A release 10 px
                            // right and 8 px up from the press opens the translation panel; 20 px
                            // right is treated as a drag.
                            if (Math.abs(Xdiff) < 15 && Math.abs(Ydiff) < 15) {
                                //When user clicks on the image
                                dismissFab();
                                showMeaningOverlay(copiedText);
                            } else {
                                WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
                                Display sDisplay = window.getDefaultDisplay();
                                Point size = new Point();
                                sDisplay.getSize(size);

                                int sWidth = size.x;
                                int sHeight = size.y;
                                // After a drag the button snaps to an edge by comparing the drop x
                                // with half the screen width. On a 1080 px screen, middle is 540:
                                // a start x of 100 dragged 600 px gives dropX 700, so x becomes
                                // 1080, and a dropX of 300 gives x 0. y keeps the drop position.
                                int middle = sWidth / 2;

                                final int dropX = initialX + (int) (event.getRawX() - initialTouchX);
                                final int dropY = initialY + (int) (event.getRawY() - initialTouchY);
                                if (dropX < middle) {
                                    layoutParams.x = 0;
                                } else {
                                    layoutParams.x = (middle * 2);
                                }

                                layoutParams.y = dropY;


                                // Saving the position lets showFab and the next showFabOverlay
                                // open the button where it was left.
                                PreferenceHelper.getInstance().save(ClipBoardForegroundService.this,"lastX",layoutParams.x);
                                PreferenceHelper.getInstance().save(ClipBoardForegroundService.this,"lastY",layoutParams.y);


                                windowManagerfab.updateViewLayout(fabView, layoutParams);
                            }

                            return true;

                        case MotionEvent.ACTION_MOVE:
                            // While dragging, the window follows the finger by the same delta,
                            // without snapping.
                            layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);


                            windowManagerfab.updateViewLayout(fabView, layoutParams);
                            return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("getMessage2", "" + e.getMessage());
        }
    }

    /**
     * True for 8 s after a copy that is not translated instantly; a release on the button or
     * dismissFloatingFab clears it early.
     */
    private boolean showMeaning;
    private Handler meaningHandler = new Handler();

    /**
     * Shows or refreshes the tap-only floating button at the saved position. fabView and
     * windowManagerfab are reused when set, so a second copy while the button is up updates the
     * same window instead of adding another. getMyRipple and the background reset undo any earlier
     * fade.
     */
    public void
    showFab(final String copiedText){

        Log.d("showFabAccess", "showFab");

        if (PreferenceHelper.getInstance().getBoolean(context,"drawover",false) && listenerHover!=null){
            listenerHover.offOverlay();
        }
        try {
            if (windowManagerfab == null) {
                windowManagerfab = ((WindowManager) getSystemService(WINDOW_SERVICE));
            }
            if (fabView == null) {
                fabView = LayoutInflater.from(this).inflate(R.layout.fab_overlay, null, false);
            }
            RippleClass rippleClass = getMyRipple(fabView);
            // With top 0 and bottom lastY, getParams places the window at y = lastY (700 by
            // default), counted from the top-left because of TOP|START gravity.
            layoutPARAMS= getParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, PreferenceHelper.getInstance().getInt(this,"lastX",0), PreferenceHelper.getInstance().getInt(this,"lastY",700), Gravity.TOP, Gravity.START);
            btnFloating = fabView.findViewById(R.id.btnFab);
            btnFloating.setBackgroundResource(R.drawable.ic_floating_ball);

            // The attach state picks the call: an already attached view is only updated, and a
            // detached one is added.
            if (ViewCompat.isAttachedToWindow(fabView)) {
                windowManagerfab.updateViewLayout(fabView, layoutPARAMS);
            }else {
                windowManagerfab.addView(fabView, layoutPARAMS);
            }
            // The runnable runs twice. At 3 s handlerCount becomes 1, the button fades to 0.5 and
            // the ripple to 0.2, and the runnable reposts itself. At 6 s the count reaches 2 and
            // the button is removed. A touch down resets the count and cancels the timer, and so
            // does a new copy before the timer starts again.
            handler.removeCallbacksAndMessages(null);
            handlerCount = 0;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    handlerCount ++;
                    if (handlerCount < 2) {
                        btnFloating.setAlpha(0.5f);
                        rippleClass.setAlpha(0.2f);
                        windowManagerfab.updateViewLayout(fabView, layoutPARAMS);
                        handler.postDelayed(this, 3000);
                    }else{
                        windowManagerfab.removeView(fabView);
                        handlerCount = 0;
                        handler.removeCallbacksAndMessages(null);

                        // Restores the Hover once the button is gone, matching the offOverlay call
                        // at the start of showFab.
                        if (PreferenceHelper.getInstance().getBoolean(context,"drawover",false) &&
                                listenerHover!=null){
                            listenerHover.onOverlay();
                        }

                    }
                }
            }, 3000);


            fabView.findViewById(R.id.linearLayout).setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;


                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        // A press stops the fade timer and zeroes its count, so the button is not
                        // removed while it is held.
                        case MotionEvent.ACTION_DOWN:
                            onDownTime = SystemClock.elapsedRealtime();
                            handler.removeCallbacksAndMessages(null);
                            handlerCount = 0;
                            initialX = layoutPARAMS.x;
                            initialY = layoutPARAMS.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;

                        // Any release counts as a tap; ACTION_MOVE is not handled, so this button
                        // cannot be dragged. The translation panel is added before the button is
                        // removed.
                        case MotionEvent.ACTION_UP:
                            onDownTime = 0;
                            meaningHandler.removeCallbacksAndMessages(null);
                            showMeaning = false;
                            showMeaningOverlay(copiedText);
                            dismissFloatingFab();
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            return false;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives showFab's fade-and-remove timer; it is cleared by presses, new copies and
     * dismissFloatingFab.
     */
    private Handler handler = new Handler();
    private long onDownTime = 0;

    /**
     * Tells the Hover to return, then stops the timer and removes the showFab button. fabView and
     * windowManagerfab are nulled only when the view was attached, which makes the next showFab
     * inflate a new view; otherwise both are kept.
     */
    private void dismissFloatingFab() {

        if (PreferenceHelper.getInstance().getBoolean(context,"drawover",false) && listenerHover!=null){
            listenerHover.onOverlay();
        }

        try {
            handlerCount =0;
            handler.removeCallbacksAndMessages(null);

            if ((windowManagerfab != null) && (fabView != null)) {

                if (ViewCompat.isAttachedToWindow(fabView)) {
                    windowManagerfab.removeView(fabView);
                    fabView.invalidate();
                    windowManagerfab = null;
                    fabView = null;
                    showMeaning = false;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the ripple fully visible and restarts its animation; showFab's timer later fades it to
     * 0.2.
     */
    private RippleClass getMyRipple(View view) {
        RippleClass ripple = view.findViewById(R.id.content);
        ripple.setVisibility(View.VISIBLE);
        ripple.setAlpha(1.0f);
        ripple.startRippleAnimation();
        return ripple;
    }


    /**
     * Builds wrap-content overlay parameters that never take focus; the type given to the
     * constructor is replaced by the version check below. x is start and y is bottom minus top, so
     * start 0, top 0 and bottom 700 give x 0 and y 700.
     */
    private WindowManager.LayoutParams getParams(final int wrapContent, final int wrapContent1, final int top, final int start, final int bottom, final int gravity, final int gravity2) {

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                wrapContent,
                wrapContent1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.x = start;
        params.y = bottom - top;
        params.gravity = gravity | gravity2;
        params.windowAnimations = android.R.style.Animation_Toast;

        return params;
    }

    /**
     * Results reported to the listener are written into tvTgt; a failure shows a short toast
     * instead.
     */
    private void translateApi(String text) {
        new TranslateAPI(srcLanguage, tgtLanguage, text)
                .setTranslateListener(new TranslateAPI.TranslateListener() {
                    @Override
                    public void onSuccess(String translatedText) {
                        tvTgt.setText(translatedText);
                    }

                    @Override
                    public void onFailure(String errorText) {
                        Toast.makeText(context, "Please try again later", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Adds a full-screen, non-focusable translation panel near the top of the screen, showing the
     * copied text. It starts a TranslateHelper task and, one second later, calls translateApi if
     * no result has appeared. Every action in the panel removes it.
     */
    public void showMeaningOverlay(final String copiedText) {
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The TYPE_SYSTEM_ALERT given here is replaced below by the overlay type for the running
        // version.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.gravity = Gravity.TOP |  Gravity.CENTER_HORIZONTAL;
        params.x = 0;
        params.y = 40;
        params.horizontalMargin = 100;
        params.windowAnimations = android.R.style.Animation_InputMethod;

        final View overlayView = LayoutInflater.from(this).inflate(R.layout.layout_overlay_translate,
                null, false);

        PreferenceHelper.getInstance().getInt(context,"indexSrcLang",20);
        PreferenceHelper.getInstance().getInt(context,"indexTgtLang",96);

        TextView tvSrc = overlayView.findViewById(R.id.text_source_overlay);
        // Lets long copied text scroll inside its view.
        tvSrc.setMovementMethod(new ScrollingMovementMethod());
        TextView tvToolbarSrc = overlayView.findViewById(R.id.tv_translate_sourcelang);
        TextView tvToolbarTgt = overlayView.findViewById(R.id.tv_translate_targetlang);
        tvTgt  = overlayView.findViewById(R.id.text_target_overlay);
        TextView tvMore  = overlayView.findViewById(R.id.text_more_overlay);

        tvSrc.setText(copiedText);

        AppCompatImageView imgSetting = overlayView.findViewById(R.id.img_overlay_setting);
        AppCompatImageView imgCopy = overlayView.findViewById(R.id.imgCopy);

        RelativeLayout rlParent = overlayView.findViewById(R.id.rl_translate_overlay);


        // Shadows the context field with the service itself, for use in the callbacks below.
        final Context context = ClipBoardForegroundService.this;
        OnCompleteListener translateListener = new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On success the text goes straight into tvTgt. On failure, the view changes only
                // when the task reports no exception, and then only its hint is set.
                if (task.isSuccessful()) {
                    String translatedText = task.getResult();
                    TranslateViewModel.ResultOrError resultOrError =
                            new TranslateViewModel.ResultOrError(translatedText,null);
                    tvTgt.setText(resultOrError.result);
                } else  {
                    final Exception e = task.getException();
                    if (e == null) {
                        new Exception(ClipBoardForegroundService.this.context.getString(R.string.unknown_error));
                        tvTgt.setHint("Something went wrong");
                    }
                }
            }
        };

        try {
            // The fallback below treats an empty view, or one showing the translate_progress
            // string, as having no result yet.
            TranslateHelper.setProgressText(context, tvTgt);
            Task translationTask = TranslateHelper.translateForTranslator(context, copiedText,
                    new TranslateViewModel.Language(srcLanguage), new TranslateViewModel.Language(tgtLanguage));
            translationTask.addOnCompleteListener(translateListener);

            // fall back to the translate API if nothing arrived within a second
            new Handler().postDelayed(() -> {
                if ((tvTgt.getText() == null) ||
                        (tvTgt.getText().toString().isEmpty()) ||
                        (tvTgt.getText().toString().equalsIgnoreCase(context.getString(R.string.translate_progress)))) {
                    if (NetworkUtil.isConnected(context))
                    translateApi(copiedText);

                }
            },1000);
        }

        catch (Exception e){
        // If starting the task throws, translateApi is used at once, without the connectivity
        // check.
        translateApi(copiedText);

        }



        // Tapping the panel background closes it.
        rlParent.setOnClickListener(v -> {
            if (windowManager != null) windowManager.removeView(overlayView);
        });

        // Settings closes the panel and brings MainActivity forward with FROM_OVERLAY; NEW_TASK is
        // required to start an activity from a service.
        imgSetting.setOnClickListener(v -> {
            if (windowManager != null) windowManager.removeView(overlayView);
            startActivity(new Intent(ClipBoardForegroundService.this , MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("FROM_OVERLAY" , true));
        });

        // The more link and both language labels close the panel and open ActivityTranslator with
        // the current texts.
        tvMore.setOnClickListener(v -> {
            if (windowManager != null) windowManager.removeView(overlayView);
            openAppOnClick(tvSrc);
        });

        tvToolbarSrc.setOnClickListener(v -> {
            if (windowManager != null) windowManager.removeView(overlayView);
            openAppOnClick(tvSrc);
        });

        tvToolbarTgt.setOnClickListener(v -> {
            if (windowManager != null) windowManager.removeView(overlayView);
            openAppOnClick(tvSrc);
        });

        // Copies the translation as plain text when there is any, then closes the panel either
        // way.
        imgCopy.setOnClickListener(v -> {
            if (windowManager != null) {
                if (!TextUtils.isEmpty(tvTgt.getText())) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Translated Text", tvTgt.getText().toString());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
                    }
                }
                windowManager.removeView(overlayView);
            }

        });

        // The panel is attached only after all its listeners are set.
        if (windowManager != null) {
            windowManager.addView(overlayView, params);
        }

        // ACTION_OUTSIDE is delivered because of FLAG_WATCH_OUTSIDE_TOUCH, and it closes the
        // panel.
        overlayView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                windowManager.removeView(overlayView);
                return true;
            }
            return false;
        });


    }

    /**
     * Opens ActivityTranslator only when both source and target have text. A placeholder target is
     * sent as empty: "Translating..." becomes "". If either view is empty nothing opens, although
     * the caller has already closed the panel.
     */
    private void openAppOnClick(TextView tvSrc){
        Intent intent = new Intent(context, ActivityTranslator.class);

        if ((!tvSrc.getText().toString().isEmpty() && !tvTgt.getText().toString().isEmpty())) {
            intent.putExtra("SOURCE" , tvSrc.getText().toString());
            String tgt =  tvTgt.getText().toString();
            if(tgt.equals("Please try again later") || tgt.equals("Translating..."))
                tgt = "";
            intent.putExtra("TARGET" , tgt);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * returns a notification
     *
     * @return Notification Object
     */
    private Notification prepareNotification() {
        // On O and above the channel is created once, with minimum importance, no sound and no
        // vibration; later calls find it and reuse it. mNotificationManager is set in onCreate for
        // the same versions.
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            if (mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
                String name = getResources().getString(R.string.app_name);

            NotificationChannel serviceChannel = new NotificationChannel(
                    FOREGROUND_CHANNEL_ID,
                    name, NotificationManager.IMPORTANCE_MIN
            );
                serviceChannel.setSound(null, null);
                serviceChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(serviceChannel);

            }
        }

        // Tapping the notification opens MainActivity with FROM_OVERLAY set; SINGLE_TOP reuses the
        // activity when it is already on top.
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("FROM_OVERLAY" , true);
        mainIntent.setAction("main");
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingMainIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent closeIntent = new Intent(this, ClipBoardForegroundService.class);
        closeIntent.setAction("stop");
        PendingIntent.getService(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, FOREGROUND_CHANNEL_ID);

        String title = "Copy to translate, English - Urdu";

        // Marked ongoing, so the user cannot swipe it away while the service is in the foreground.
        builder.setContentTitle(title)
                .setSmallIcon(R.drawable.ic_translate)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
               .setAutoCancel(true)
                .setContentIntent(pendingMainIntent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }


        return builder.build();
    }

    /**
     * Opens the system screen where the user grants draw-over-apps for this package; below M it
     * returns without doing anything.
     */
    public static void requestSystemAlertPermission(Context context, int requestCode) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("package:" + packageName);
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri));
        } else {
            return;
        }

    }

    public static void onServiceView() {
    }

    public static void offServiceView() {
    }

    /**
     * Below M this reports false; copyListener only calls it on M and above.
     */
    public static boolean isSystemAlertPermissionGranted(Context context) {
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return false;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Checks whether accessibility is on and MyAccessibilityService is among the enabled services.
     * The enabled list is split on ':' and each entry is compared with "package/canonical class
     * name", ignoring case.
     */
    private static boolean isAccessibilitySettingsOn(Context context) {
        int accessibilityEnabled = 0;
        final String service = context.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        final TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // Only a value of exactly 1 counts as on; a missing setting leaves the default 0, and the
        // method returns false.
        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    final String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    // For a setting of "a/b:pkg/pkg.MyAccessibilityService" with package pkg, the
                    // first entry misses and the second matches, so the method returns true.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    /**
     * Called when the service is destroyed / stopped. It removes the listener
     * from the clipboard and the floating button, and notifies ClipboardReceiver
     * when copy to translate is enabled.
     */
    @Override
    public void onDestroy() {
        serviceState = false;
        mNotificationManager = null;

        // The listener and the button are torn down only on versions from LOLLIPOP up to, but not
        // including, Q.
        if ((VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) && (VERSION.SDK_INT < VERSION_CODES.Q)) {
            if (mCM != null)
                mCM.removePrimaryClipChangedListener(copyListener);
            dismissFloatingFab();
        }

        if (PreferenceHelper.getInstance().getBoolean(context,"copyToTranslate",false)) {
            Intent intent = new Intent(this, ClipboardReceiver.class);
            sendBroadcast(intent);
        }

        try {
            mTimerUpdateHandler.removeCallbacksAndMessages(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

}
