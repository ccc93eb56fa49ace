/*
 * Runs the dictionary home screen. The first part is a search box that looks up words in the local
 * database as the user types. Four shortcut buttons open the speech, grammar, camera and
 * translator screens. A bottom sheet walks the user through the overlay and accessibility
 * permissions that the on-screen translator needs. onViewCreated builds the list adapter before
 * looking up views, loads ads unless udRemoveAds is set, wires clicks, copies the database on
 * first run and may offer the English-to-Urdu model. Child screens return through
 * onActivityResult, which routes by request code. The static tvMagic and isMagicVisible fields are
 * shared with MyMagicReceiver so a broadcast can show or hide the magic button.
 */
package com.eltefen.englishurdu.learnenglish.appdict.bottom_nav;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterDictionary;
import com.eltefen.englishurdu.learnenglish.appdict.db.DataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityGrammar;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivitySpeech;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityTranslator;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.TranslateViewModel;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ocr.TranslateLive;
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.OnItemCLickListener;
import com.eltefen.englishurdu.learnenglish.appdict.overlay.MyAccessibilityService;
import com.eltefen.englishurdu.learnenglish.appdict.tasks.SaveRecentWord;
import com.eltefen.englishurdu.learnenglish.appdict.utils.DictionaryUtils;
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyApplication;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.eltefen.englishurdu.learnenglish.appdict.utils.ScreenOverlayHelper;
import com.eltefen.englishurdu.learnenglish.appdict.utils.SettingHelper;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the shortcut buttons and as the item listener of
 * AdapterDictionary, so taps on both reach onClick and onItemClick in this class.
 */
public class FragmentDictionary extends Fragment implements View.OnClickListener, OnItemCLickListener {
    private static final String TAG = FragmentDictionary.class.getSimpleName();
    /**
     * Request codes for startActivityForResult and requestPermissions. onActivityResult and
     * onRequestPermissionsResult switch on them, so each must stay distinct, including
     * PERMISSION_CODE_MAG_ACCESS and PERMISSION_CODE_MAG_COPY declared further down. The exception
     * is REQUEST_WORD and TRANSLATOR_REQ_CODE, which share one case on purpose.
     */
    private final int VOICE_RECOGNITION_REQUEST_CODE = 1110;
    private final int REQUEST_SETTINGS = 1114;
    private final int REQUEST_WORD = 1111;
    private final int CAM_REQ_CODE = 1123;
    private final int TRANSLATOR_REQ_CODE = 1112;
    private final int MEANING_REQUEST_CODE = 1113;
    public TextView tvNext;
    public static Typeface font;
    /**
     * Static so MyMagicReceiver can reach it without an instance. initUI reassigns it each time a
     * view is created, so it holds the latest fragment's button.
     */
    public static TextView tvMagic;
    private Context context;
    private Activity activity;
    private NativeAd nativeAd;
    private int adFor = -1;
    private int adCounter = 0;
    /**
     * Holds a loaded interstitial that has not been shown yet. It is null while loading, after a
     * failed load and as soon as an ad shows, and every caller checks for null before showing.
     */
    private InterstitialAd interstitialAdmob = null;
    private RecyclerView rvDictionaryGeneral;
    /**
     * The same list instance that initData hands to the adapter. getWordsFromDataBase and the
     * empty-text branch of the watcher clear and refill it in place rather than replacing it.
     */
    private List<Text> listDictionary;
    private AdapterDictionary adapterDictionary;
    private AppCompatEditText etSearch;
    private int wordPosition = 0;
    /**
     * Static and shared with MyMagicReceiver. It records whether the magic button belongs on
     * screen, so hideLayoutOCR and showLayoutOCR only hide or show tvMagic while it is true.
     */
    private static boolean isMagicVisible = true;
    private TextView btnDictVoice, btnGrammer, btnCamera, btnTranslate;
    private TextView tvOverlay, tvAccessibility;
    private AppCompatImageView imgOverlayState, imgAccessibilityState;
    private Button btnPermission;
    /**
     * Counts returns from ActivityMeaning. onActivityResult uses it to show an interstitial on
     * only some of those returns.
     */
    private int fromMeaning = 0;
    private MotionLayout layoutParent;
    private LinearLayout bottomSheet;
    private FrameLayout bannerSection;
    private ConstraintLayout rl_dictionary_search;
    private BottomSheetBehavior behavior;
    private Animation slideUpAnimation, slideDownAnimation;
    /**
     * Set just before the interstitial is shown from the grammar button, so the dismissal callback
     * knows to open ActivityGrammar once the ad closes.
     */
    private boolean isGrammer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once, while the fragment is attached. Every later method uses these fields rather
        // than asking the fragment again.
        context = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_dict, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData must run first, because initUI hands adapterDictionary to the RecyclerView and
        // would otherwise attach null.
        initData();
        initUI(view);

        // Ads load only when udRemoveAds is false or absent. showGuide is called only from the
        // native-ad callback, so with ads removed the showcase guide never runs from this class.
        if (!PreferenceHelper.getInstance().getBoolean(context, "udRemoveAds", false)) {
            loadNativeAdvanceAdNew();
            loadAdmobInterstitial();
        }

        setClickListeners();
        // Runs after initUI, because it enables or disables etSearch, which initUI looks up.
        copyDatabaseToPhone();

        // The model download prompt is offered on every view creation until the offlinePackage
        // preference becomes true.
        if (!PreferenceHelper.getInstance().getBoolean(context, "offlinePackage", false)) {
            showDownloadModel();
        }
    }

    /**
     * Builds four showcase bubbles in the order voice, camera, grammar, translate and plays them
     * as one sequence. It is called each time a native ad arrives. Any exception while building or
     * showing is printed, and the sequence is dropped.
     */
    private void showGuide() {
        if (context != null) {

            try {
                List<BubbleShowCaseBuilder> list = new ArrayList<>();
                list.add(ScreenOverlayHelper.getInstance().getShowCaseBuilder(getString(R.string.txt_guide_dict_speech_title),
                        getString(R.string.txt_guide_dict_speech), activity
                        , context.getResources().getColor(R.color.colorPrimary), btnDictVoice, "Speech_Dict"));

                list.add(ScreenOverlayHelper.getInstance().getShowCaseBuilder(getString(R.string.txt_guide_dict_cam_title),
                        getString(R.string.txt_guide_dict_cam), activity,
                        context.getResources().getColor(R.color.colorPrimary), btnCamera, "Camera_Dict"));

                list.add(ScreenOverlayHelper.getInstance().getShowCaseBuilder(getString(R.string.txt_guide_dict_grammar_title),
                        getString(R.string.txt_guide_dict_grammar), activity,
                        context.getResources().getColor(R.color.colorPrimary), btnGrammer, "Grammar_Dict"));

                list.add(ScreenOverlayHelper.getInstance().getShowCaseBuilder(getString(R.string.txt_guide_dict_translate_title),
                        getString(R.string.txt_guide_dict_translate), activity,
                        context.getResources().getColor(R.color.colorPrimary), btnTranslate, "Translate_Dict"));

                ScreenOverlayHelper.getInstance().getSequence(list).show();

                // Reached only when show() returned without throwing, so KEY_HOME_SCREEN is
                // recorded only for a sequence that was actually started.
                ScreenOverlayHelper.getInstance().SET_SHOWCASE_DISPLAYED(context, "KEY_HOME_SCREEN", true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the codes "en" and "ur" through TranslateLanguage.fromLanguageTag into an English
     * source and Urdu target. It builds an ML Kit translator for that pair and passes it with the
     * context to SettingHelper.showDownload.
     */
    private void showDownloadModel() {
        TranslateViewModel.Language en = new TranslateViewModel.Language("en");
        TranslateViewModel.Language ur = new TranslateViewModel.Language("ur");

        String sourceLanguage = TranslateLanguage.fromLanguageTag(en.getCode());
        String targetLanguage = TranslateLanguage.fromLanguageTag(ur.getCode());

        TranslatorOptions translatorOptions = new TranslatorOptions.Builder().setSourceLanguage(sourceLanguage).setTargetLanguage(targetLanguage).build();
        final Translator translator = Translation.getClient(translatorOptions);
        SettingHelper.showDownload(context, translator);
    }

    /**
     * Before API 23, apps could draw overlays without a runtime grant, so true is returned there.
     * From 23 on, the answer comes from Settings.canDrawOverlays.
     */
    private boolean isOverlayPermissionGranted(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(mContext);
        }
        return true;
    }

    /**
     * Returns true only when the global accessibility switch reads 1 and this app's service
     * appears in ENABLED_ACCESSIBILITY_SERVICES. The service is written as package/canonical class
     * name and compared ignoring case. Example: the value "a/b:pkg/pkg.X" is split at ':' into
     * "a/b" and "pkg/pkg.X", and each entry is tested in turn.
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        final String service = this.context.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        try {
            // If the setting is missing, the exception is logged and accessibilityEnabled stays 0,
            // which leads to false.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null list is treated as no enabled services, and the method falls through to
            // false.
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

    /**
     * Applies bold and a 1.3 times size span over exactly the characters of str, then appends n
     * after it with TextView.append. Example: "Drawing over" gets both spans over its 12
     * characters, and the newline and description follow them.
     */
    private void setSpanTxt(String str, String n, TextView tv) {
        Spannable spannable = new SpannableString(str);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.3f), 0, str.length(), 0);
        tv.setText(spannable);
        tv.append(n);
    }

    /**
     * Looks up every view and sets up the permission bottom sheet. It also sets up the
     * MotionLayout, which moves to its end state when the search box is touched and back to its
     * start state when the keyboard is dismissed with an empty box. Finally it adds the two
     * etSearch listeners that drive searching and the mic or clear icon.
     */
    private void initUI(View fragment) {
        AppCompatImageView imgOverlayGiff = fragment.findViewById(R.id.imgOverlayGiff);

        // Glide.with(this) ties the GIF load to the fragment's lifecycle, so the animation request
        // stops when the fragment does.
        Glide.with(this).asGif().load(R.drawable.dtt).into(imgOverlayGiff);

        btnPermission = fragment.findViewById(R.id.btnPermission);

        tvOverlay = fragment.findViewById(R.id.tvOverlay);
        tvAccessibility = fragment.findViewById(R.id.tvAccessibility);

        setSpanTxt("Drawing over", "\nAllow translator ball drawing over other apps", tvOverlay);
        setSpanTxt("Accessibility", "\nAllow read and translate contents on the screen", tvAccessibility);

        imgAccessibilityState = fragment.findViewById(R.id.imgAccessibilityState);
        imgOverlayState = fragment.findViewById(R.id.imgOverlayState);

        bottomSheet = fragment.findViewById(R.id.bottomSheet);


        // Gesture insets are ignored so the sheet's bottom padding does not grow by the system
        // gesture area.
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setGestureInsetBottomIgnored(true);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Reads behavior.getState() rather than newState. Any state other than collapsed,
                // including dragging and settling, hides the host's bottom navigation. The cast
                // requires the hosting activity to be MainActivity.
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    ((MainActivity) context).showNav();
                } else {
                    ((MainActivity) context).hideNav();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });


        bannerSection = fragment.findViewById(R.id.frameNativeDict);
        btnDictVoice = fragment.findViewById(R.id.btnDictVoice);
        btnGrammer = fragment.findViewById(R.id.btnGrammer);
        btnCamera = fragment.findViewById(R.id.btn_dictionary_camera);
        btnTranslate = fragment.findViewById(R.id.btn_dictionary_translate);
        etSearch = fragment.findViewById(R.id.etSearch);
        // Starts with the mic icon in the right-hand slot. The touch listener below treats
        // whatever icon sits in that slot as a button.
        etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(context, R.drawable.ic_mic), null);
        tvNext = fragment.findViewById(R.id.tv_dictionary_next);
        tvMagic = fragment.findViewById(R.id.tvMagic);
        // Size and colour come from the stored fontSize and fontColor indexes, each defaulting to
        // 2. The size index selects an entry of the array from DictionaryUtils.getTextSize.
        tvNext.setTextSize(DictionaryUtils.getTextSize(context)[PreferenceHelper.getInstance().getInt(context, "fontSize", 2)]);
        tvNext.setTextColor(Color.parseColor(DictionaryUtils.getTextColor(context, PreferenceHelper.getInstance().getInt(context, "fontColor", 2))));
        rvDictionaryGeneral = fragment.findViewById(R.id.rv_dictionary);
        rvDictionaryGeneral.setLayoutManager(new LinearLayoutManager(context));
        rvDictionaryGeneral.setHasFixedSize(true);
        // adapterDictionary already exists here because initData ran before initUI.
        rvDictionaryGeneral.setAdapter(adapterDictionary);


        layoutParent = fragment.findViewById(R.id.rl_dictionary_parent);
        rl_dictionary_search = fragment.findViewById(R.id.rl_dictionary_search);

        // Walks the whole view tree under the parent and adds keyboard-hiding touch listeners to
        // every view that is not an edit box.
        setupUI(layoutParent);

        // Below API 23 each shortcut button gets 2 dp of padding on all four sides, converted to
        // whole pixels by pxFromDp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            btnDictVoice.setPadding(pxFromDp(2f), pxFromDp(2f), pxFromDp(2f), pxFromDp(2f));
            btnCamera.setPadding(pxFromDp(2f), pxFromDp(2f), pxFromDp(2f), pxFromDp(2f));
            btnGrammer.setPadding(pxFromDp(2f), pxFromDp(2f), pxFromDp(2f), pxFromDp(2f));
            btnTranslate.setPadding(pxFromDp(2f), pxFromDp(2f), pxFromDp(2f), pxFromDp(2f));
        }

        layoutParent.addTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                // When a move away from the end state begins, the native-ad frame gets its
                // rounded-bottom background right away. The matching backgrounds for the start
                // state are applied only once that state is reached.
                if (startId == R.id.end) {
                    bannerSection.setBackground(AppCompatResources.getDrawable(context, R.drawable.bg_native_primary_bottom10));
                }
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                // Back at the start state, the search bar and ad frame get their landing
                // backgrounds. This replaces the bg_primary_18dp that showLayoutOCR put on the
                // search bar before the move.
                if (currentId == R.id.start) {
                    rl_dictionary_search.setBackground(AppCompatResources.getDrawable(context, R.drawable.bg_rect_bottom_curved));
                    bannerSection.setBackground(AppCompatResources.getDrawable(context, R.drawable.bg_native_primary0));
                }
                Log.d("layoutParent", motionLayout.getEndState() + " onTransitionCompleted " + currentId);
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

            }
        });

        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_down);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text turns the right icon into a close button and drops the parent
                // background. It then queries the database on every keystroke, on the main thread,
                // since text callbacks run there.
                if (etSearch.getText() != null && !etSearch.getText().toString().isEmpty()) {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            AppCompatResources.getDrawable(context, R.drawable.ic_close_grey), null);
                    layoutParent.setBackground(null);
                    getWordsFromDataBase();
                } else {
                    // Empty text hides the fallback row, empties the list and restores the mic
                    // icon and landing background. Clearing the box therefore always returns to
                    // the idle look.
                    tvNext.setText("");
                    tvNext.setVisibility(View.GONE);
                    rvDictionaryGeneral.setVisibility(View.VISIBLE);
                    if (listDictionary != null) {
                        listDictionary.clear();
                        adapterDictionary.notifyDataSetChanged();
                    }
                    layoutParent.setBackground(AppCompatResources.getDrawable(context, R.drawable.bg_dictionary));
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            AppCompatResources.getDrawable(context, R.drawable.ic_mic), null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A release counts as a tap on the right icon when event.getRawX is at least getRight
        // minus the icon width. With an empty box that tap moves to the search layout and starts
        // speech input; otherwise it clears the text, and the watcher then brings the mic back.
        // Example: right edge 1000 and icon width 60 give a threshold of 950. A release at 955
        // hits the icon, while one at 900 only moves to the search layout.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event != null) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // getCompoundDrawables returns the left, top, right and bottom slots,
                            // so index 2 is the right-hand icon set above.
                            if (etSearch.getCompoundDrawables() != null && etSearch.getCompoundDrawables().length > 0) {
                                if (etSearch.getCompoundDrawables()[2].getBounds() != null
                                        && etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width() > 0) {
                                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                                        if (etSearch.getText() != null && etSearch.getText().toString().isEmpty()) {
                                            hideLayoutOCR();
                                            etSourceSpeak();
                                        } else {
                                            etSearch.setText("");
                                        }
                                        // Consuming the icon tap keeps the edit box from also
                                        // handling it as a cursor tap.
                                        return true;
                                    } else {
                                        // A tap elsewhere in the box still moves to the search
                                        // layout. The method then returns false, so the edit box
                                        // takes focus and places the cursor as usual.
                                        hideLayoutOCR();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Multiplies by the display density and truncates toward zero. Example: 2 dp at density 2.75
     * is 5.5, giving 5 px, and -60 dp at density 2 gives -120 px for the magic button's slide.
     */
    public int pxFromDp(final float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Hides the keyboard, then starts speech input only if an installed activity handles
     * ACTION_RECOGNIZE_SPEECH. Otherwise a toast is shown and no intent is launched that nothing
     * could receive. Passing etSearch means hideKeyboard does not call showLayoutOCR here.
     */
    private void etSourceSpeak() {
        hideKeyboard(etSearch);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            speechRecognition();
        } else {
            Toast.makeText(context, R.string.speach_to_text_lib_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the backing list, passes it to the adapter and registers this fragment for item
     * taps. It must run before initUI and before any search.
     */
    private void initData() {
        listDictionary = new ArrayList<>();
        adapterDictionary = new AdapterDictionary(context, listDictionary);
        adapterDictionary.setOnItemCLickListener(this);
    }

    /**
     * Must run after initUI, which looks these views up. Every listener here is this fragment, and
     * onClick tells them apart by view id.
     */
    private void setClickListeners() {
        btnDictVoice.setOnClickListener(this);
        btnGrammer.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnTranslate.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvMagic.setOnClickListener(this);
        bottomSheet.setOnClickListener(this);
        btnPermission.setOnClickListener(this);
    }

    /**
     * Requests one native ad with video muted at start. When it arrives while the fragment is
     * still added, the ad layout is inflated, filled and put in bannerSection, replacing any
     * earlier ad. showGuide is called after the isAdded check in either case. A failed load only
     * calls the base listener, so bannerSection is left as it was.
     */
    private void loadNativeAdvanceAdNew() {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        AdLoader adLoader = new AdLoader.Builder(requireContext(), context.getResources().getString(R.string.native_admob_main))
                .forNativeAd(nativeAd -> {
                    if (isAdded()) {
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_new, null);
                        populateUnifiedNativeAdView(nativeAd, adView);
                        bannerSection.removeAllViews();
                        bannerSection.addView(adView);
                        bannerSection.setVisibility(View.VISIBLE);
                    }

                    showGuide();

                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                }).withNativeAdOptions(adOptions).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Kept so onDestroy can destroy the ad. Each newly delivered ad overwrites the reference.
        this.nativeAd = nativeAd;
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        // The headline is guaranteed to be in every NativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Unlike the body and button, which become INVISIBLE and keep their space, a missing icon
        // is set GONE and frees its place in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Loads one interstitial into interstitialAdmob and attaches callbacks that hand control back
     * after it closes. On close, the app-open ad is allowed again, ActivityGrammar opens if the
     * grammar button triggered the ad, and the next interstitial starts loading. A failed load
     * leaves the field null, so showAd does nothing and the grammar button opens its screen
     * directly.
     */
    private void loadAdmobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, getString(R.string.interstitial_admob_dictionary), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                interstitialAdmob = interstitialAd;

                interstitialAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Undoes the setDisplayAd(false) made by the grammar button and by showAd
                        // around showing the interstitial.
                        if (MyApplication.getAppOpenManager() != null) {
                            MyApplication.getAppOpenManager().setDisplayAd(true);
                        }

                        // Clearing the flag first means a later interstitial shown through showAd
                        // does not open the grammar screen again.
                        if (isGrammer) {
                            isGrammer = false;
                            startActivity(new Intent(context, ActivityGrammar.class));
                        }

                        // Loading the next ad here keeps at most one request in flight at a time,
                        // since the field was cleared when this ad showed.
                        loadAdmobInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // An ad that cannot show ends as a dismissed one does, and is dropped so
                        // that the next tap is not held by it.
                        interstitialAdmob = null;
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The reference is dropped as soon as the ad shows, so the same ad is
                        // never shown twice. A new one is loaded only after dismissal or a failure
                        // to show.
                        interstitialAdmob = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });
    }


    /**
     * Opens the system accessibility settings. The result arrives under
     * PERMISSION_CODE_MAG_ACCESS, where the service state is read afresh rather than taken from
     * the result code.
     */
    private void reqAccessibilityPermission() {
        startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), PERMISSION_CODE_MAG_ACCESS);
    }

    /**
     * From API 23 on, opens this app's own overlay permission page through a package URI. On older
     * versions nothing is started, so no result arrives under requestCode.
     */
    private void requestOverlayPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, requestCode);
        }
    }

    private final int PERMISSION_CODE_MAG_ACCESS = 1212;
    private final int PERMISSION_CODE_MAG_COPY = 2212;
    /**
     * Counts overlay checks on the polling path in onActivityResult and is kept between rounds.
     * Example: starting from 1, checks run at about 1, 2, 3 and 4 seconds, and the fifth run
     * stops. A timeout leaves count at 0, so the next round makes five checks, while a grant
     * leaves it at 1.
     */
    private int count = 1;

    /**
     * Updates the overlay row of the bottom sheet. Callers pass the tick icon and primary colour
     * once they find overlay drawing allowed.
     */
    private void overlayState(Drawable drawable, int color) {
        imgOverlayState.setImageDrawable(drawable);
        tvOverlay.setTextColor(color);
    }

    /**
     * Same as overlayState, but for the accessibility row.
     */
    private void accessibilityState(Drawable drawable, int color) {
        imgAccessibilityState.setImageDrawable(drawable);
        tvAccessibility.setTextColor(color);
    }

    /**
     * Asks for one missing permission per tap, overlay first. Below API 23 only accessibility is
     * checked. From 23 on, the overlay page opens if overlay is missing, otherwise the
     * accessibility page opens if that is missing. Nothing happens when both are granted. Example:
     * with neither granted, the first tap opens the overlay page, and a second tap after granting
     * opens accessibility.
     */
    private void onPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!isAccessibilitySettingsOn(context)) {
                reqAccessibilityPermission();
            }
        } else if (!isOverlayPermissionGranted(context)) {
            requestOverlayPermission(PERMISSION_CODE_MAG_COPY);
        } else {
            if (!isAccessibilitySettingsOn(context)) {
                reqAccessibilityPermission();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDictVoice:
                // ActivitySpeech uses TRANSLATOR_REQ_CODE, so its return goes through the same
                // showAd path as the translator screen.
                startActivityForResult(new Intent(context, ActivitySpeech.class), TRANSLATOR_REQ_CODE);
                break;
            case R.id.btnGrammer:
                // With an interstitial ready, the grammar screen opens only from the ad's
                // dismissal or show-failure callback, through isGrammer. Without one, it opens at
                // once.
                if (interstitialAdmob != null) {
                    isGrammer = true;
                    if (MyApplication.getAppOpenManager() != null) {
                        MyApplication.getAppOpenManager().setDisplayAd(false);
                    }
                    interstitialAdmob.show(activity);

                } else {
                    startActivity(new Intent(context, ActivityGrammar.class));
                }

                break;
            case R.id.btn_dictionary_camera:
                checkCamPermission();
                break;
            case R.id.btn_dictionary_translate:
                startActivityForResult(new Intent(context, ActivityTranslator.class).putExtra("TRANSLATOR_PRESSED", true), TRANSLATOR_REQ_CODE);
                break;
            case R.id.tv_dictionary_next:
                // tvNext holds the raw search text when nothing matched. Trimmed text with an
                // inner space goes to the translator as a phrase, sent untrimmed. A single word
                // goes to ActivityMeaning in a Text whose meaning is null. Example: "good morning"
                // opens the translator, and "goood" opens the meaning screen.
                if (tvNext.getText().toString().trim().contains(" ")) {
                    startActivityForResult(new Intent(context, ActivityTranslator.class).putExtra("WORD", tvNext.getText().toString()), TRANSLATOR_REQ_CODE);
                } else {
                    Text text = new Text();
                    text.setSearchedText(tvNext.getText().toString());
                    text.setMeaning(null);
                    startActivityForResult(getMeaningIntent(text), MEANING_REQUEST_CODE);
                }
                break;
            // Turns the on-screen translator on only when its permissions are in place:
            // accessibility alone below API 23, or both overlay and accessibility from 23 on. It
            // then saves runtimeTranslate true and stopped false, which onResume reads to keep the
            // button hidden, and animates the button away. Otherwise the permission sheet is
            // expanded so the user can grant what is missing.
            case R.id.tvMagic:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (isAccessibilitySettingsOn(context)) {

                        PreferenceHelper.getInstance().save(context, "runtimeTranslate", true);
                        PreferenceHelper.getInstance().save(context, "stopped", false);
                        tvMagic.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_magic_dict), null, AppCompatResources.getDrawable(context, R.drawable.ic_poweron_dict), null);
                        // The 100 ms delay lets the power-on icon show before the button slides 60
                        // dp up and fades out over 250 ms. It is marked hidden only when the
                        // animation ends, which also puts its place and opacity back for a later
                        // show.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tvMagic.animate().translationY(pxFromDp(-60)).setDuration(250).alpha(0).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        tvMagic.setVisibility(View.GONE);
                                        tvMagic.setAlpha(1f);
                                        tvMagic.setTranslationY(0);
                                        isMagicVisible = false;
                                    }
                                });
                            }
                        }, 100);
                    } else {
                        // Below API 23 overlay drawing needs no grant, so its row is ticked before
                        // the sheet opens for the accessibility step.
                        overlayState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges), ContextCompat.getColor(context, R.color.colorPrimary));
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else {
                    if (isOverlayPermissionGranted(context)) {
                        overlayState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges), ContextCompat.getColor(context, R.color.colorPrimary));
                        if (isAccessibilitySettingsOn(context)) {

                            PreferenceHelper.getInstance().save(context, "runtimeTranslate", true);
                            PreferenceHelper.getInstance().save(context, "stopped", false);
                            tvMagic.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_magic_dict), null, AppCompatResources.getDrawable(context, R.drawable.ic_poweron_dict), null);
                            // Same delayed slide-and-fade as the branch for API levels below 23,
                            // with the same reset of position and opacity when it ends.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tvMagic.animate().translationY(pxFromDp(-60)).setDuration(250).alpha(0).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            tvMagic.setVisibility(View.GONE);
                                            tvMagic.setAlpha(1f);
                                            tvMagic.setTranslationY(0);
                                            isMagicVisible = false;
                                        }
                                    });
                                }
                            }, 100);
                        } else {
                            overlayState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges), ContextCompat.getColor(context, R.color.colorPrimary));
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    } else {
                        // Overlay is missing here. The accessibility row is ticked only if that
                        // service is already on, so the sheet shows which step remains.
                        if (isAccessibilitySettingsOn(context)) {
                            accessibilityState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges), ContextCompat.getColor(context, R.color.colorPrimary));
                        }
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
                break;
            case R.id.btnPermission:
                // Each tap on the permission button handles one missing permission, in the order
                // set by onPermission.
                onPermission();
                break;
            case R.id.bottomSheet:
                // A tap anywhere on the sheet collapses it, and the sheet callback then shows the
                // bottom navigation again.
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
        }
    }

    /**
     * Position -1 is ignored. Otherwise the word is passed to SaveRecentWord with the tag
     * "bookmarks", the keyboard is hidden and ActivityMeaning opens. Any exception, such as an
     * index outside the list, is only logged.
     */
    @Override
    public void onItemClick(int position) {
        if (position != -1) {
            try {
                wordPosition = position;
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets the save run alongside other
                // AsyncTasks rather than queueing behind them on the serial executor.
                new SaveRecentWord(context, listDictionary.get(wordPosition), "bookmarks").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                hideKeyboard(etSearch);
                startActivityForResult(getMeaningIntent(listDictionary.get(wordPosition)), MEANING_REQUEST_CODE);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Shows the cached interstitial if one is loaded and turns the app-open ad off. The dismissal
     * callback turns that ad back on and loads the next interstitial. Does nothing while no ad is
     * ready.
     */
    private void showAd() {
        if (interstitialAdmob != null) {
            interstitialAdmob.show(activity);
            if (MyApplication.getAppOpenManager() != null) {
                MyApplication.getAppOpenManager().setDisplayAd(false);
            }
        }
    }

    /**
     * A long press only hides the keyboard. etSearch is passed, so the layout does not move back
     * to its start state.
     */
    @Override
    public void onItemLongClick(int position) {
        if (position != -1) {
            try {
                hideKeyboard(etSearch);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void onHeadingClick(int position, Object object) {

    }

    @Override
    public boolean onProcessClick(int flag, Object object) {
        return false;
    }

    /**
     * Checks for z_dictionary in the app's files directory. If it is absent, search is disabled
     * while CopyDataBaseTask copies the database in the background, and the box is re-enabled in
     * onPostExecute. If it is present, search is enabled at once.
     */
    private void copyDatabaseToPhone() {
        DictionaryLocalDataSource dataSource = DictionaryLocalDataSource.getInstance(context);
        if (!dataSource.checkDataBase(context.getFilesDir().getAbsolutePath() + "/z_dictionary")) {
            etSearch.setEnabled(false);
            CopyDataBaseTask task = new CopyDataBaseTask(dataSource);
            task.execute();
        } else {
            etSearch.setEnabled(true);
        }
    }

    /**
     * A non-static inner task, so it reaches the fragment's context and etSearch directly.
     * execute() runs it on the serial AsyncTask executor.
     */
    private class CopyDataBaseTask extends AsyncTask<Void, Void, Void> {
        DictionaryLocalDataSource dataSource;

        public CopyDataBaseTask(DictionaryLocalDataSource dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The isCopied value the callback receives is not used. The box is re-enabled once
            // doInBackground returns.
            dataSource.copyDataBaseToPhone(context, new DataSource.OnCopiedCallback() {

                @Override
                public void isCopied(boolean isCopied) {
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            etSearch.setEnabled(true);
        }
    }

    /**
     * Looks up words matching the trimmed, lower-cased box text and refills listDictionary in
     * place. With no match, the raw text goes into tvNext and the list is hidden, so the user can
     * still send it to the translator or the meaning screen. Example: typing " Apple " queries
     * "apple", and if nothing matches, tvNext shows " Apple " as typed. Any exception ends the
     * method silently.
     */
    private void getWordsFromDataBase() {
        try {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                String query = etSearch.getText().toString().trim().toLowerCase();
                List<Text> words = DictionaryLocalDataSource.getInstance(context).loadWords(context, query);
                listDictionary.clear();
                listDictionary.addAll(words);
                adapterDictionary.setDictionaryData(listDictionary);
                adapterDictionary.notifyDataSetChanged();

                // The adapter's item count, not words.size(), decides which of the list and the
                // fallback row is shown.
                if (adapterDictionary.getItemCount() == 0) {
                    tvNext.setText(etSearch.getText().toString());
                    tvNext.setVisibility(View.VISIBLE);
                    rvDictionaryGeneral.setVisibility(View.GONE);
                } else {
                    tvNext.setText("");
                    tvNext.setVisibility(View.GONE);
                    rvDictionaryGeneral.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rechecks on every return, since permissions can change in system settings. The magic button
     * is hidden only when both permissions are granted and the translator is on and not stopped.
     * Otherwise it gets the power-off icon and isMagicVisible becomes true, so the next
     * showLayoutOCR shows it.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isOverlayPermissionGranted(context) && (isAccessibilitySettingsOn(context) && PreferenceHelper.getInstance().getBoolean(context, "runtimeTranslate", false) && !PreferenceHelper.getInstance().getBoolean(context, "stopped", false))) {
            tvMagic.setVisibility(View.GONE);
            isMagicVisible = false;
        } else {
            tvMagic.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_magic_dict), null, AppCompatResources.getDrawable(context, R.drawable.ic_poweroff_dict), null);
            isMagicVisible = true;
        }
    }

    /**
     * Handles only the camera request. A grant opens TranslateLive. A denial shows an explaining
     * dialog whose Allow asks again when a rationale may be shown; when it may not, it shows a
     * snackbar that opens this app's settings page. An empty grantResults throws on index 0, and
     * that exception is caught and ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (CAM_REQ_CODE == requestCode) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(context, TranslateLive.class), REQUEST_WORD);
                } else {
                    // shouldShowRequestPermissionRationale is false once the user has refused with
                    // "don't ask again", which is why that path sends the user to settings instead
                    // of asking.
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);

                    if (showRationale) {
                        if (context != null) {
                            AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage("Camera permission is required to perform this action").setPositiveButton("Allow", (dialog, which) -> {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAM_REQ_CODE);
                            }).setNegativeButton("Cancel", (dialog, which) -> {
                                dialog.dismiss();
                            }).create();
                            alertDialog.show();
                        }
                    } else {
                        final Snackbar snackbar = Snackbar.make(layoutParent, "Allow Camera Permission", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (activity == null) {
                                    return;
                                }
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                // Returns under REQUEST_SETTINGS, where the camera permission is
                                // read again and TranslateLive opens only if it was granted.
                                startActivityForResult(i, REQUEST_SETTINGS);
                            }
                        });
                        snackbar.show();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * resultCode is checked only for speech input. The settings cases read the permission state
     * afresh, and the other screens' returns only decide whether an interstitial is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PERMISSION_CODE_MAG_ACCESS:
                if (isAccessibilitySettingsOn(context)) {
                    accessibilityState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges), ContextCompat.getColor(context, R.color.colorPrimary));
                    Toast.makeText(context, "Accessibility permission granted", Toast.LENGTH_SHORT).show();

                    // Both permissions are now granted, so the translator is switched on, the
                    // sheet collapses and the magic button is hidden without animation.
                    if (isOverlayPermissionGranted(context)) {

                        PreferenceHelper.getInstance().save(context, "runtimeTranslate", true);
                        PreferenceHelper.getInstance().save(context, "stopped", false);
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        tvMagic.setVisibility(View.GONE);
                        isMagicVisible = false;
                    }
                } else {
                    Toast.makeText(context, "Accessibility permission denied, please allow it to get translated text", Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_CODE_MAG_COPY:

                // On these Huawei versions the overlay permission may be reported late, so poll for it.
                if (Build.MANUFACTURER.equalsIgnoreCase("huawei") && ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1))) {
                    // A Runnable reposts itself once a second until a grant is seen or count
                    // reaches 5; count explains how many checks a round makes.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reaching 5 resets count for the next round and stops without a
                            // further check.
                            if (count == 5) {
                                count = 0;
                                handler.removeCallbacksAndMessages(null);
                                return;
                            }

                            if (isOverlayPermissionGranted(context)) {
                                overlayState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges), ContextCompat.getColor(context, R.color.colorPrimary));
                                count = 0;
                                handler.removeCallbacksAndMessages(null);

                                if (isAccessibilitySettingsOn(context)) {
                                    PreferenceHelper.getInstance().save(context, "runtimeTranslate", true);
                                    PreferenceHelper.getInstance().save(context, "stopped", false);
                                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    tvMagic.setVisibility(View.GONE);
                                    isMagicVisible = false;
                                }
                            } else {
                                handler.postDelayed(this, 1000);
                            }

                            count++;
                        }
                    }, 1000);

                } else {
                    // On other devices a single check is made as soon as the settings screen
                    // returns.
                    if (isOverlayPermissionGranted(context)) {
                        overlayState(AppCompatResources.getDrawable(context, R.drawable.ic_tick_edges), ContextCompat.getColor(context, R.color.colorPrimary));

                        if (isAccessibilitySettingsOn(context)) {
                            PreferenceHelper.getInstance().save(context, "runtimeTranslate", true);
                            PreferenceHelper.getInstance().save(context, "stopped", false);
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            tvMagic.setVisibility(View.GONE);
                            isMagicVisible = false;
                        }
                    } else {
                        Toast.makeText(context, "Overlay permission denied, please allow it first", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case REQUEST_SETTINGS:
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(context, TranslateLive.class), REQUEST_WORD);
                } else {
                    Toast.makeText(context, "Camera permission not granted", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_WORD:
            // Returning from the camera, speech or translator screen shows the interstitial if one
            // is ready.
            case TRANSLATOR_REQ_CODE:
                showAd();
                break;
            case MEANING_REQUEST_CODE:
                // The first return shows an ad and jumps the counter to 2; after that only even
                // counts show one. Example: returns 1 to 5 leave counts 2, 3, 4, 5, 6, so ads are
                // tried on returns 1, 3 and 5.
                fromMeaning++;
                if (fromMeaning == 1 || fromMeaning % 2 == 0) {
                    fromMeaning = fromMeaning == 1 ? 2 : fromMeaning;
                    showAd();
                }
                break;
            case VOICE_RECOGNITION_REQUEST_CODE:
                // A cancelled recognizer returns another code and changes nothing. The first
                // suggestion, the recognizer's top match, replaces the box text, which fires the
                // watcher's search, and the cursor moves to its end.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        List<String> suggestions = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (suggestions != null && !suggestions.isEmpty() && suggestions.get(0) != null) {
                            etSearch.setText(suggestions.get(0));
                            etSearch.setSelection(suggestions.get(0).length());
                        }
                    } else {
                        Toast.makeText(context, "No word detected, try again", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Puts the Text under the "word" extra. List taps and the fallback tvNext row both build their
     * ActivityMeaning intents here.
     */
    private Intent getMeaningIntent(Text text) {
        Intent intent = new Intent(context, ActivityMeaning.class);
        intent.putExtra("word", text);
        return intent;
    }

    /**
     * Uses the free-form language model with a search prompt. The spoken text comes back under
     * VOICE_RECOGNITION_REQUEST_CODE.
     */
    private void speechRecognition() {
        Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_your_word));
        startActivityForResult(voiceIntent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    /**
     * Hides the soft keyboard for v's window. For any view other than etSearch, which is what
     * setupUI's listeners pass, it also calls showLayoutOCR, which acts only while the search box
     * is empty.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && v != null) {
            if (v.getId() != R.id.etSearch) {
                showLayoutOCR();
            }
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof AppCompatEditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v);
                    // Returning false leaves the touch to the view's own handling, so buttons
                    // still receive their clicks.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Moves the MotionLayout to its end state over 300 ms and hides the magic button only if it is
     * meant to be visible. isMagicVisible is left unchanged so showLayoutOCR can bring the button
     * back.
     */
    private void hideLayoutOCR() {
        Log.d("hideLayoutOCR", " hideLayoutOCR ");

        layoutParent.setTransitionDuration(300);
        layoutParent.transitionToEnd();
        if (isMagicVisible) {
            tvMagic.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only with an empty search box. It gives the search bar the rounded primary background
     * for the move, returns to the start state over 500 ms and shows the magic button again if
     * isMagicVisible allows.
     */
    private void showLayoutOCR() {
        if (TextUtils.isEmpty(etSearch.getText())) {

            rl_dictionary_search.setBackground(AppCompatResources.getDrawable(context, R.drawable.bg_primary_18dp));

            layoutParent.setTransitionDuration(500);
            layoutParent.transitionToStart();
            if (isMagicVisible) {
                tvMagic.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Below API 23 camera access is granted at install, so TranslateLive opens at once. From 23 on
     * it opens only while the permission is held; otherwise a request is made and
     * onRequestPermissionsResult continues.
     */
    private void checkCamPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startActivityForResult(new Intent(context, TranslateLive.class), REQUEST_WORD);
        } else {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAM_REQ_CODE);
            } else {
                startActivityForResult(new Intent(context, TranslateLive.class), REQUEST_WORD);
            }
        }
    }

    /**
     * Destroys the last native ad held in nativeAd and calls SettingHelper.destroyDialog before
     * the base teardown.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        SettingHelper.destroyDialog();
        super.onDestroy();
    }

    /**
     * Declared static so it can be built with no fragment instance. It acts on the shared tvMagic,
     * so a broadcast before any fragment has set up its views finds that field null and changes
     * nothing.
     */
    public static class MyMagicReceiver extends BroadcastReceiver {

        /**
         * A public no-argument constructor lets the system create the receiver by reflection.
         */
        public MyMagicReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A State of "0" shows the button and marks it visible. Any other value, or a missing
            // State extra, hides it. Example: State "1" hides it, and so does an intent with no
            // extras.
            if (null != intent && tvMagic != null) {
                if (intent.getStringExtra("State") != null && intent.getStringExtra("State").equals("0")) {
                    tvMagic.setVisibility(View.VISIBLE);
                    isMagicVisible = true;
                } else {
                    tvMagic.setVisibility(View.GONE);
                    isMagicVisible = false;
                }
            }
        }
    }
}
