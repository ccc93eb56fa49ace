/*
 * Shows a settings screen whose rows open bookmark, notes, recent, lock, model-download,
 * notification and store pages, and which turns on two screen-translation modes that need system
 * permissions. Copy to translate is hidden from Android 10 on; elsewhere it asks for the
 * draw-over-apps permission and then starts ClipBoardForegroundService. Runtime translation needs
 * both that permission and this app's accessibility service, and a bottom sheet shows one row for
 * each. Permission requests open system settings with startActivityForResult, and onActivityResult
 * re-checks the permission by request code. It then saves flags in PreferenceHelper, updates the
 * switches and sheet rows and, once both permissions are on, broadcasts ACTION_MAIN with State
 * "1". A BillingProcessor built in onViewCreated and released in onDestroy handles the remove-ads
 * subscription and stores its status in the udRemoveAds preference.
 */
package com.eltefen.englishurdu.learnenglish.appdict.bottom_nav;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.db.NotificationActivity;
import com.eltefen.englishurdu.learnenglish.appdict.model.NoteModel;
import com.eltefen.englishurdu.learnenglish.appdict.overlay.ClipBoardForegroundService;
import com.eltefen.englishurdu.learnenglish.appdict.overlay.MyAccessibilityService;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityDownload;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityLock;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityMyBookmarks;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityMyRecent;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityNotes;
import com.eltefen.englishurdu.learnenglish.appdict.utils.HelperService;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

/**
 * The fragment is its own click listener for every row and the permission button, and its own
 * billing handler. The host must be MainActivity, because the bottom sheet callback casts the
 * context to it.
 */
public class FragmentPersonalizeNew extends Fragment implements View.OnClickListener, BillingProcessor.IBillingHandler {
    /**
     * Assigned only in onCreate and then used by every later method, including the receiver,
     * billing and permission calls.
     */
    private Context context;
    private Activity activity;
    private TextView tvBookmark, tvNotes, tvRecent, tvLockScreen, tvLockScreen1, tvQuickSearch, tvQuickSearch1, tvCopy,
            tvCopy1, tvMagic, tvMagic1, tvRate, tvShare, tvShare1, tvAds1, tvAds, tvRate1, tvCopyInstant;
    private TextView tvModels, tvModels1, tvPrivacy, tvPrivacy1;

    private SwitchCompat switchCopy;
    private SwitchCompat switchCopyInstant;
    private SwitchCompat switchNotification;

    /**
     * Drives the permission bottom sheet; its state also decides whether MainActivity shows its
     * navigation bar.
     */
    private BottomSheetBehavior behavior;
    private TextView tvNotification;
    private AppCompatImageView imgOverlayState;
    private AppCompatImageView imgAccessibilityState;
    private TextView tvOverlay;
    private TextView tvAccessibility;
    private Button btnPermission;
    private LinearLayout bottomSheet;


    /**
     * Request codes for startActivityForResult, matched in onActivityResult: 1000 comes from the
     * copy switch, 1110 from the permission button and 2220 from the accessibility settings
     * screen.
     */
    private final int PERMISSION_CODE_OVERLAY_COPY = 1000;
    private final int PERMISSION_CODE_MAG_COPY = 1110;

    private final int PERMISSION_CODE_MAG_ACCESS = 2220;
    private final int CODE_MY_NOTES = 3323;

    private boolean IS_OVERLAY_REQ = false;

    private String TAG = "FragmentPersonalize";
    /**
     * At most one instance is kept registered on the activity at a time; it is replaced in
     * onViewCreated and unregistered in onDestroy.
     */
    private FragmentDictionary.MyMagicReceiver magicReceiver;
    private ArrayList<NoteModel> notesList = new ArrayList<>();
    /**
     * Null until onViewCreated; checkSubscription and subscribeNow skip their work while it is
     * null.
     */
    private BillingProcessor billingProcessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captures context and activity before any view exists, because onViewCreated, the
        // listeners and the result handler read these fields.
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personalize_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: initUI must find the views before setClickListeners attaches to them, and
        // the processor must exist before checkSubscription, which otherwise writes nothing.
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        setClickListeners();
        // Built with the billing key string resource and this fragment as handler, so the purchase
        // and billing callbacks at the end of the class come back here.
        billingProcessor = new BillingProcessor(context, activity.getResources().getString(R.string.billing_key), this);
        billingProcessor.initialize();
        checkSubscription();
        // IS_OVERLAY_REQ works as a one-shot request: it is removed before the dialog opens, so
        // the prompt appears once each time the flag is saved. onDestroy clears it as well.
        if (PreferenceHelper.getInstance().getBoolean(context, "IS_OVERLAY_REQ", false)) {
            PreferenceHelper.getInstance().remove(context, "IS_OVERLAY_REQ");
            IS_OVERLAY_REQ = !IS_OVERLAY_REQ;
            showClear(context);
        }


        // The receiver listens for ACTION_MAIN, the action this fragment sends with State "1" when
        // runtime translation is turned on. It is registered on the activity and unregistered in
        // onDestroy, or here when a view created again registers a new one.
        if (magicReceiver != null)
            activity.unregisterReceiver(magicReceiver);
        magicReceiver = new FragmentDictionary.MyMagicReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        activity.registerReceiver(magicReceiver, filter);
    }

    /**
     * Reuses the dialog_reset_pref layout's title and description rows for an overlay prompt.
     * Apply asks for the overlay permission with request code 0, which matches no case in
     * onActivityResult, so the switch and preferences stay as they were when the user returns.
     * Cancel only closes the dialog.
     */
    private void showClear(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Removes the default dialog window background so that only the layout draws.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_reset_pref);
        TextView tvRowClearPrefTitle = dialog.findViewById(R.id.tv_row_clear_pref_title);
        TextView tvRowClearPrefDesc = dialog.findViewById(R.id.tv_row_clear_pref_desc);
        TextView btnRowClearPrefApply = dialog.findViewById(R.id.btn_row_clear_pref_apply);
        TextView btnRowClearPrefCancel = dialog.findViewById(R.id.btn_row_clear_pref_cancel);
        tvRowClearPrefTitle.setText("Copy to Translate ?");
        tvRowClearPrefDesc.setText("Enable draw over other apps to get translated text ");
        btnRowClearPrefApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOverlayPermission(0);
                dialog.dismiss();
            }
        });

        btnRowClearPrefCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Points a one-time bubble at the copy switch. It is called only from initUI below Android 10,
     * where that switch is visible. A Resources.NotFoundException from the string or color lookup
     * is caught so the screen still opens.
     */
    private void showGuide() {
        if (getActivity() != null) {
            try {
                new BubbleShowCaseBuilder(activity)   //Activity instance
                        .title(getString(R.string.txt_guide_personalize_title)) //Any title for the bubble view
                        .description(getString(R.string.txt_guide_personalize)) //More detailed description
                        .backgroundColor(getActivity().getResources().getColor(R.color.colorPrimary))
                        .targetView(switchCopy)    //View to point out
                        .showOnce("Switch_Personalizee")   //Show only one-time period
                        .show();

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks up every view, sets autosize on the three top tiles, loads the animated GIF, fills the
     * two permission rows, links the bottom sheet to the navigation bar and sets the copy controls
     * from the saved copyToTranslate flag. It must run before setClickListeners, which uses these
     * fields.
     */
    private void initUI(View v) {
        //UI Init
        tvBookmark = v.findViewById(R.id.tvBookmark);
        tvNotes = v.findViewById(R.id.tvNotes);
        tvRecent = v.findViewById(R.id.tvRecent);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uniform autosize runs from 8 to 15 sp in steps of 1. The compat branch lets the text
            // shrink down to 1sp.
            tvBookmark.setAutoSizeTextTypeUniformWithConfiguration(8, 15, 1, TypedValue.COMPLEX_UNIT_SP);
            tvNotes.setAutoSizeTextTypeUniformWithConfiguration(8, 15, 1, TypedValue.COMPLEX_UNIT_SP);
            tvRecent.setAutoSizeTextTypeUniformWithConfiguration(8, 15, 1, TypedValue.COMPLEX_UNIT_SP);
        } else {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvBookmark, 1, 15, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvNotes, 1, 15, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvRecent, 1, 15, 1, TypedValue.COMPLEX_UNIT_SP);
        }


        tvLockScreen = v.findViewById(R.id.tvLockScreen);
        tvLockScreen1 = v.findViewById(R.id.tvLockScreen1);

        tvQuickSearch = v.findViewById(R.id.tvQuickSearch);
        tvQuickSearch1 = v.findViewById(R.id.tvQuickSearch1);


        tvCopy = v.findViewById(R.id.tvCopy);
        tvCopy1 = v.findViewById(R.id.tvCopy1);
        tvCopyInstant = v.findViewById(R.id.tvCopyInstant);

        tvMagic = v.findViewById(R.id.tvMagic);
        tvMagic1 = v.findViewById(R.id.tvMagic1);

        tvModels = v.findViewById(R.id.tvModels);
        tvModels1 = v.findViewById(R.id.tvModels1);

        tvAds = v.findViewById(R.id.tvAds);
        tvAds1 = v.findViewById(R.id.tvAds1);

        tvRate = v.findViewById(R.id.tvRate);
        tvRate1 = v.findViewById(R.id.tvRate1);

        tvShare = v.findViewById(R.id.tvShare);
        tvShare1 = v.findViewById(R.id.tvShare1);

        tvPrivacy = v.findViewById(R.id.tvPrivacy);
        tvPrivacy1 = v.findViewById(R.id.tvPrivacy1);
        tvNotification = v.findViewById(R.id.tvNotification);

        switchCopy = v.findViewById(R.id.switchCopy);
        switchCopyInstant = v.findViewById(R.id.switchCopyInstant);
        switchNotification = v.findViewById(R.id.switchNotification);

        AppCompatImageView imgOverlayGiff = v.findViewById(R.id.imgOverlayGiff);
        // Glide decodes the dtt drawable as an animated GIF and ties the load to this fragment's
        // lifecycle.
        Glide.with(this).
                asGif()
                .load(R.drawable.dtt).into(imgOverlayGiff);

        btnPermission = v.findViewById(R.id.btnPermission);
        tvOverlay = v.findViewById(R.id.tvOverlay);
        tvAccessibility = v.findViewById(R.id.tvAccessibility);


        // Each permission row gets a bold heading at 1.3 times the size, followed by a plain
        // second line; see setSpanTxt.
        setSpanTxt("Drawing over", "\nAllow translator ball drawing over other apps", tvOverlay);
        setSpanTxt("Accessibility", "\nAllow read and translate contents on the screen", tvAccessibility);

        imgAccessibilityState = v.findViewById(R.id.imgAccessibilityState);
        imgOverlayState = v.findViewById(R.id.imgOverlayState);


        bottomSheet = v.findViewById(R.id.bottomSheet);
        // BottomSheetBehavior.from needs bottomSheet to be a child of a CoordinatorLayout that has
        // a bottom sheet behavior, otherwise it throws.
        behavior = BottomSheetBehavior.from(bottomSheet);
        // The bottom gesture inset is ignored, so the system gesture area does not enlarge the
        // sheet's peek height.
        behavior.setGestureInsetBottomIgnored(true);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The navigation bar is shown only while the sheet is collapsed; every other state
                // (expanded, dragging, settling, hidden, half-expanded) hides it.
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    ((MainActivity) context).showNav();
                else
                    ((MainActivity) context).hideNav();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });


        // From Android 10 (Q) on, all five copy-to-translate views are hidden and the guide is
        // skipped. The switch listeners are still attached, but the user cannot reach them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tvCopy.setVisibility(View.GONE);
            tvCopy1.setVisibility(View.GONE);
            tvCopyInstant.setVisibility(View.GONE);
            switchCopy.setVisibility(View.GONE);
            switchCopyInstant.setVisibility(View.GONE);
        } else {


            // Restores the switch from copyToTranslate. No listener is attached yet at this point,
            // so setChecked(true) here only changes the UI and starts no service.
            if (PreferenceHelper.getInstance().getBoolean(context, "copyToTranslate", false)) {
                switchCopy.setChecked(true);
                tvCopy1.setVisibility(View.GONE);
                tvCopyInstant.setVisibility(View.VISIBLE);
                switchCopyInstant.setVisibility(View.VISIBLE);
            }
            showGuide();

        }


    }


    //Set objects clicks listeners
    private void setClickListeners() {
        // Routes every tile, its twin with the 1 suffix, the permission button and the sheet
        // itself to onClick. It runs after initUI, so the switch state restored there does not
        // trigger these listeners.
        tvBookmark.setOnClickListener(this);
        tvNotes.setOnClickListener(this);
        tvRecent.setOnClickListener(this);

        tvLockScreen.setOnClickListener(this);
        tvLockScreen1.setOnClickListener(this);


        tvQuickSearch.setOnClickListener(this);
        tvQuickSearch1.setOnClickListener(this);

        tvMagic.setOnClickListener(this);
        tvMagic1.setOnClickListener(this);

        tvModels.setOnClickListener(this);
        tvModels1.setOnClickListener(this);

        tvAds.setOnClickListener(this);
        tvAds1.setOnClickListener(this);


        tvRate.setOnClickListener(this);
        tvRate1.setOnClickListener(this);

        tvShare.setOnClickListener(this);
        tvShare1.setOnClickListener(this);

        tvPrivacy.setOnClickListener(this);
        tvPrivacy1.setOnClickListener(this);
        // The notification row opens NotificationActivity directly instead of going through
        // onClick.
        tvNotification.setOnClickListener(v -> startActivity(new Intent(context, NotificationActivity.class)));

        btnPermission.setOnClickListener(this);
        bottomSheet.setOnClickListener(this);

        // Both version branches share the same off path: show tvCopy1, hide the instant controls
        // and save copyToTranslate as false. ClipBoardForegroundService is stopped only when
        // runtimeTranslate is also off, so runtime translation keeps the service running.
        switchCopy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Below Android 6 (M) there is no overlay check, so turning the switch on saves
                // the flag and starts the service at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (!b) {
                        // Setting the value the switch already has does not call the listener
                        // again, so these setChecked calls don't recurse.
                        switchCopy.setChecked(false);
                        tvCopy1.setVisibility(View.VISIBLE);

                        tvCopyInstant.setVisibility(View.GONE);
                        switchCopyInstant.setVisibility(View.GONE);

                        PreferenceHelper.getInstance().save(context, "copyToTranslate", false);
                        if (!PreferenceHelper.getInstance().getBoolean(context, "runtimeTranslate", false)) {
                            if (HelperService.isMyServiceRunning(ClipBoardForegroundService.class, context)) {
                                activity.stopService(new Intent(context, ClipBoardForegroundService.class));
                            }
                        }
                    } else {
                        PreferenceHelper.getInstance().save(context, "copyToTranslate", true);
                        switchCopy.setChecked(true);
                        tvCopy1.setVisibility(View.GONE);

                        tvCopyInstant.setVisibility(View.VISIBLE);
                        switchCopyInstant.setVisibility(View.VISIBLE);

                        if (!HelperService.isMyServiceRunning(ClipBoardForegroundService.class, context)) {
                            HelperService.startOverlayService(context);
                        }
                    }
                } else {
                    if (!b) {
                        switchCopy.setChecked(false);
                        tvCopy1.setVisibility(View.VISIBLE);

                        tvCopyInstant.setVisibility(View.GONE);
                        switchCopyInstant.setVisibility(View.GONE);
                        PreferenceHelper.getInstance().save(context, "copyToTranslate", false);
                        if (!PreferenceHelper.getInstance().getBoolean(context, "runtimeTranslate", false)) {
                            if (HelperService.isMyServiceRunning(ClipBoardForegroundService.class, context)) {
                                activity.stopService(new Intent(context, ClipBoardForegroundService.class));
                            }
                        }

                    } else {
                        // On M and later the service starts only if the app may already draw
                        // overlays. Otherwise the settings screen opens with code 1000, and
                        // onActivityResult decides the switch state. Until then the switch stays
                        // checked, but copyToTranslate is not saved.
                        if (isOverlayPermissionGranted(context)) {
                            PreferenceHelper.getInstance().save(context, "copyToTranslate", true);
                            switchCopy.setChecked(true);
                            tvCopy1.setVisibility(View.GONE);

                            tvCopyInstant.setVisibility(View.VISIBLE);
                            switchCopyInstant.setVisibility(View.VISIBLE);

                            if (!HelperService.isMyServiceRunning(ClipBoardForegroundService.class, context)) {
                                HelperService.startOverlayService(context);
                            }

                        } else {
                            requestOverlayPermission(PERMISSION_CODE_OVERLAY_COPY);
                        }
                    }
                }
            }
        });


        // Mirrors the instant switch into instantTranslate. The switch is shown only while copy to
        // translate is on, and turning copy off hides it without clearing this flag.
        switchCopyInstant.setOnCheckedChangeListener((compoundButton, b) -> {
            if (!b) {
                switchCopyInstant.setChecked(false);
                PreferenceHelper.getInstance().save(context, "instantTranslate", false);
            } else {
                PreferenceHelper.getInstance().save(context, "instantTranslate", true);
                switchCopyInstant.setChecked(true);
            }
        });


        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            }
        });

    }

    /**
     * Opens the system draw-over-apps screen for this package and reports back to onActivityResult
     * under the given code. Below M it does nothing and no result arrives, which matches
     * isOverlayPermissionGranted returning true there.
     */
    private void requestOverlayPermission(int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            startActivityForResult(intent, code);
        }
    }


    /**
     * Styles only the first string, giving it bold and a 1.3 times relative size over 0 to
     * text.length(), then appends txt unstyled. For "Drawing over" the spans cover 12 characters,
     * and the appended text starts with a newline, so it forms a second, plain line.
     */
    private void setSpanTxt(String text, String txt, TextView textView) {
        Spannable mSpannable = new SpannableString(text);
        mSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannable.setSpan(new RelativeSizeSpan(1.3f), 0, text.length(), 0);
        textView.setText(mSpannable);
        textView.append(txt);
    }


    /**
     * overlayState and accessibilityState only mark a row as granted: every call passes
     * ic_tick_edges and colorPrimary, and no call here resets a row.
     */
    private void overlayState(Drawable drawable, int color) {
        imgOverlayState.setImageDrawable(drawable);
        tvOverlay.setTextColor(color);
    }

    private void accessibilityState(Drawable drawable, int color) {
        imgAccessibilityState.setImageDrawable(drawable);
        tvAccessibility.setTextColor(color);
    }


    /**
     * Starts runtime translation when both requirements are met; otherwise it expands the bottom
     * sheet so the user can grant what is missing. Below M only accessibility decides the outcome.
     * Before the sheet expands, the row of any permission already granted is ticked. When
     * everything is present it only saves runtimeTranslate as true and stopped as false; unlike
     * onActivityResult, it sends no ACTION_MAIN broadcast and does not collapse the sheet.
     */
    private void doMagic() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!isAccessibilitySettingsOn(context)) {
                overlayState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges),
                        ContextCompat.getColor(context, R.color.colorPrimary));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                PreferenceHelper.getInstance().save(context, "runtimeTranslate", true);
                PreferenceHelper.getInstance().save(context, "stopped", false);
            }
        } else {
            if (isOverlayPermissionGranted(context)) {
                overlayState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges),
                        ContextCompat.getColor(context, R.color.colorPrimary));
                if (!isAccessibilitySettingsOn(context)) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    PreferenceHelper.getInstance().save(context, "runtimeTranslate", true);
                    PreferenceHelper.getInstance().save(context, "stopped", false);
                }
            } else {
                if (isAccessibilitySettingsOn(context)) {
                    accessibilityState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges),
                            ContextCompat.getColor(context, R.color.colorPrimary));
                }
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }


    private void reqAccessibilityPermission() {
        // Opens the system accessibility list, where the user enables the service; the return is
        // handled under code 2220.
        Intent i = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivityForResult(i, PERMISSION_CODE_MAG_ACCESS);
    }

    /**
     * Asks for one missing permission per tap, overlay first, then accessibility. After the
     * overlay grant returns under 1110, runtime translation starts only if accessibility was
     * already on; otherwise a second tap reaches the accessibility screen. When both are granted,
     * the tap does nothing.
     */
    private void onPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!isAccessibilitySettingsOn(context)) {
                reqAccessibilityPermission();
            }
        } else {
            if (!isOverlayPermissionGranted(context)) {
                requestOverlayPermission(PERMISSION_CODE_MAG_COPY);
            } else {
                if (!isAccessibilitySettingsOn(context)) {
                    reqAccessibilityPermission();
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Dispatches on view id. Each plain id and its twin with the 1 suffix share a case, so
        // both parts of a row act the same. Tapping the sheet collapses it, and through the sheet
        // callback this shows the navigation bar again.
        switch (view.getId()) {
            case R.id.bottomSheet:
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.tvBookmark:
                startActivity(new Intent(context, ActivityMyBookmarks.class));
                break;
            case R.id.tvNotes:
                startActivity(new Intent(context, ActivityNotes.class));
                break;
            case R.id.tvRecent:
                startActivity(new Intent(context, ActivityMyRecent.class));
                break;
            case R.id.tvLockScreen:
            case R.id.tvLockScreen1:
                startActivity(new Intent(context, ActivityLock.class));
                break;
            case R.id.tvAds:
            case R.id.tvAds1:
                subscribeNow();
                break;
            case R.id.btnPermission:
                onPermission();
                break;
            case R.id.tvMagic:
            case R.id.tvMagic1:
                doMagic();
                break;
            case R.id.tvModels:
            case R.id.tvModels1:
                startActivity(new Intent(context, ActivityDownload.class));
                break;
            case R.id.tvRate:
            case R.id.tvRate1:
                // Opens the store page for this package's id; a device with no app for the link
                // shows a toast instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(context, "Unable to process request, please try later", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvShare:
            case R.id.tvShare1:
                // Sends the app name as the subject and the store link as the text through the
                // system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT,
                        " https://play.google.com/store/apps/details?id=" + context.getPackageName());
                startActivity(Intent.createChooser(intent, "Share via"));
                break;
            case R.id.tvPrivacy:
            case R.id.tvPrivacy1:
                try {
                    // Reuses the intent variable declared in the share case, because all cases of
                    // a switch share one scope.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://policy.example/"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    Toast.makeText(context, "No app to view url, please install browser first", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are never read; each case queries the permission again itself. Code
        // 1110 ends the permission-button flow, 1000 the copy switch and 2220 the accessibility
        // screen. Code 0 from showClear matches no case and reaches only super.
        switch (requestCode) {
            case PERMISSION_CODE_MAG_COPY:
                // Huawei devices on Android 8.0 and 8.1 check the overlay permission repeatedly;
                // all other devices check it once.
                if (android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                        // Poll the overlay permission a few times before giving up
                        Handler handler = new Handler();
                        // The first check runs after 1 s, and the runnable posts itself again each
                        // second while the permission is missing. The run that finds count at 5
                        // stops without checking. Starting from the field's initial 1, that allows
                        // at most four checks; after a reset to 0, at most five. count++ also runs
                        // after a successful check, which leaves count at 1.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (count == 5) {
                                    count = 0;
                                    handler.removeCallbacksAndMessages(null);
                                } else {
                                    if (isOverlayPermissionGranted(context)) {
                                        overlayState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges),
                                                ContextCompat.getColor(context, R.color.colorPrimary));
                                        count = 0;
                                        handler.removeCallbacksAndMessages(null);
                                        if (isAccessibilitySettingsOn(context)) {
                                            // Both permissions are granted. The ACTION_MAIN
                                            // broadcast with State "1" reaches the receiver
                                            // registered in onViewCreated, the preferences mark
                                            // runtime translation as on and not stopped, and
                                            // collapsing the sheet brings the navigation bar back.
                                            Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("State", "1");
                                            activity.sendBroadcast(intent);
                                            PreferenceHelper.getInstance().save(context, "runtimeTranslate", true);
                                            PreferenceHelper.getInstance().save(context, "stopped", false);
                                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        }
                                    } else {
                                        handler.postDelayed(this, 1000);
                                    }
                                    count++;
                                }
                            }
                        }, 1000);
                    } else {
                        if (isOverlayPermissionGranted(context)) {
                            overlayState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges),
                                    ContextCompat.getColor(context, R.color.colorPrimary));
                            if (isAccessibilitySettingsOn(context)) {
                                Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("State", "1");
                                activity.sendBroadcast(intent);
                                PreferenceHelper.getInstance().save(context, "runtimeTranslate", true);
                                PreferenceHelper.getInstance().save(context, "stopped", false);
                                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        } else {
                            // Overlay denied: the sheet stays open and nothing is saved.
                            Toast.makeText(context, "Overlay permission denied, please allow it first",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (isOverlayPermissionGranted(context)) {
                        overlayState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges),
                                ContextCompat.getColor(context, R.color.colorPrimary));
                        if (isAccessibilitySettingsOn(context)) {
                            Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("State", "1");
                            activity.sendBroadcast(intent);
                            PreferenceHelper.getInstance().save(context, "runtimeTranslate", true);
                            PreferenceHelper.getInstance().save(context, "stopped", false);
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    } else {
                        Toast.makeText(context, "Overlay permission denied, please allow it first", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case PERMISSION_CODE_OVERLAY_COPY:
                if (android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                        // Poll the overlay permission a few times before giving up
                        Handler handler = new Handler();
                        // Same one-second polling as the 1110 case, sharing the count field. The
                        // first failed check unchecks the switch the user had checked, which runs
                        // the switch listener's off path. Later failures leave it unchecked
                        // without calling the listener again.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (count == 5) {
                                    count = 0;
                                    handler.removeCallbacksAndMessages(null);
                                } else {
                                    if (isOverlayPermissionGranted(context)) {
                                        count = 0;
                                        handler.removeCallbacksAndMessages(null);
                                        PreferenceHelper.getInstance().save(context, "copyToTranslate", true);
                                        switchCopy.setChecked(true);
                                        tvCopy1.setVisibility(View.GONE);

                                        tvCopyInstant.setVisibility(View.VISIBLE);
                                        switchCopyInstant.setVisibility(View.VISIBLE);
                                        if (!HelperService.isMyServiceRunning(ClipBoardForegroundService.class, context)) {
                                            HelperService.startOverlayService(context);
                                        }
                                    } else {
                                        switchCopy.setChecked(false);
                                        tvCopy1.setVisibility(View.VISIBLE);

                                        tvCopyInstant.setVisibility(View.GONE);
                                        switchCopyInstant.setVisibility(View.GONE);
                                        handler.postDelayed(this, 1000);
                                    }
                                    count++;
                                }
                            }
                        }, 1000);
                    } else {
                        // A single check: on a grant it saves copyToTranslate, checks the switch,
                        // shows the instant controls and starts ClipBoardForegroundService if it
                        // isn't running. On a denial it reverts the switch.
                        if (isOverlayPermissionGranted(context)) {
                            PreferenceHelper.getInstance().save(context, "copyToTranslate", true);
                            switchCopy.setChecked(true);
                            tvCopy1.setVisibility(View.GONE);

                            tvCopyInstant.setVisibility(View.VISIBLE);
                            switchCopyInstant.setVisibility(View.VISIBLE);

                            if (!HelperService.isMyServiceRunning(ClipBoardForegroundService.class, context)) {
                                HelperService.startOverlayService(context);
                            }
                        } else {
                            switchCopy.setChecked(false);
                            tvCopy1.setVisibility(View.VISIBLE);
                            tvCopyInstant.setVisibility(View.GONE);
                            switchCopyInstant.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (isOverlayPermissionGranted(context)) {
                        // The user checked the switch to get here, so setChecked(true) usually
                        // calls no listener, and the on state is applied directly by these lines.
                        PreferenceHelper.getInstance().save(context, "copyToTranslate", true);
                        switchCopy.setChecked(true);
                        tvCopy1.setVisibility(View.GONE);

                        tvCopyInstant.setVisibility(View.VISIBLE);
                        switchCopyInstant.setVisibility(View.VISIBLE);

                        if (!HelperService.isMyServiceRunning(ClipBoardForegroundService.class, context)) {
                            HelperService.startOverlayService(context);
                        }
                    } else {
                        // Unchecking the switch the user had checked runs the listener's off path:
                        // copyToTranslate is saved as false, and the service stops unless
                        // runtimeTranslate is on.
                        switchCopy.setChecked(false);
                        tvCopy1.setVisibility(View.VISIBLE);

                        tvCopyInstant.setVisibility(View.GONE);
                        switchCopyInstant.setVisibility(View.GONE);
                    }
                }
                break;
            case PERMISSION_CODE_MAG_ACCESS:
                // Ticks the accessibility row when it is granted. Runtime translation then starts,
                // with the same broadcast, preferences and collapse as the 1110 case, only if
                // overlay drawing is already allowed.
                if (isAccessibilitySettingsOn(context)) {
                    accessibilityState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges),
                            ContextCompat.getColor(context, R.color.colorPrimary));
                    Toast.makeText(context, "Accessibility permission granted", Toast.LENGTH_SHORT).show();
                    if (isOverlayPermissionGranted(context)) {
                        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("State", "1");
                        activity.sendBroadcast(intent);
                        PreferenceHelper.getInstance().save(context, "runtimeTranslate", true);
                        PreferenceHelper.getInstance().save(context, "stopped", false);
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                } else {
                    Toast.makeText(context, "Accessibility permission denied, please allow it to get translated text"
                            , Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // super runs after the cases, so the base fragment still sees every result, including code
        // 0.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Attempt counter shared by both Huawei polling loops in onActivityResult; see the trace at
     * the 1110 case.
     */
    int count = 1;

    @Override
    public void onResume() {

        super.onResume();
    }

    // To check if service is enabled
    private boolean isAccessibilitySettingsOn(Context mContext) {

        // Builds this app's entry as the package name, a slash and MyAccessibilityService's
        // canonical name. It scans ENABLED_ACCESSIBILITY_SERVICES only when ACCESSIBILITY_ENABLED
        // is 1. For a list "a/x.S:pkg/y.MyAccessibilityService" the colon splitter yields two
        // entries, and the second can match, ignoring case. A missing setting is logged and counts
        // as disabled, and a null list returns false.
        String service = context.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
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

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from the activity and releases billing; any exception is logged
        // so that destruction continues. Clearing IS_OVERLAY_REQ afterwards keeps a later instance
        // from showing a prompt that was requested for this one.
        try {
            if (magicReceiver != null)
                activity.unregisterReceiver(magicReceiver);
            if (billingProcessor != null)
                billingProcessor.release();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("err", "Personalize Frag " + e.toString());
        }
        PreferenceHelper.getInstance().remove(context, "IS_OVERLAY_REQ");
    }

    private boolean isOverlayPermissionGranted(Context context) {
        // Below M there is no runtime check, so this returns true and every overlay branch treats
        // drawing over apps as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    /**
     * Writes whether "subs_remove_ads" is subscribed into udRemoveAds. It runs once, right after
     * initialize in onViewCreated.
     */
    private void checkSubscription() {
        if (billingProcessor != null) {
            PreferenceHelper.getInstance().save(context, "udRemoveAds",
                    billingProcessor.isSubscribed("subs_remove_ads"));
        }
    }

    /**
     * Launches the purchase flow for the remove-ads subscription on the host activity; a completed
     * purchase arrives in onProductPurchased.
     */
    private void subscribeNow() {
        if (billingProcessor != null) {
            billingProcessor.subscribe(activity, "subs_remove_ads");
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Reads the subscription state again instead of using productId, and stores it in
        // udRemoveAds. When the subscription is active it recreates the host activity, which
        // rebuilds its views and fragments. getActivity() is used unchecked here, so the fragment
        // must still be attached.
        PreferenceHelper.getInstance().save(context, "udRemoveAds",
                billingProcessor.isSubscribed("subs_remove_ads"));
        if (billingProcessor.isSubscribed("subs_remove_ads")) {
            getActivity().recreate();
        }
    }

    /**
     * The restore, error and initialized callbacks run no code, so udRemoveAds changes only
     * through checkSubscription and onProductPurchased.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }
}
