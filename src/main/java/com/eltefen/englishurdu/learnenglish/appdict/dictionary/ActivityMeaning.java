/*
 * Shows one looked-up word: a header with the word, a pronunciation line, speak, bookmark and note
 * buttons, a top pager of meaning fragments and a bottom-sheet pager of synonym, antonym and
 * thesaurus fragments. onCreate resolves the word from the launching intent in initData, hands it
 * in lowercase to each fragment, and starts a background page fetch whose parsed pronunciation and
 * definition lines fill tvPronunciation and the Collins fragment. initUI then builds both pagers
 * from the same lazily created fragment instances and starts a bookmark lookup that enables the
 * bookmark button when done. Text-to-speech is created only after the platform's voice data check
 * passes, and notes are read and written through DictionaryLocalDataSource in a "note" database
 * under the app's files directory.
 */
package com.eltefen.englishurdu.learnenglish.appdict.dictionary;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterThesaurus;
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseText;
import com.eltefen.englishurdu.learnenglish.appdict.db.DataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.db.TextDao;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentAntonym;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentCollins;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentMean;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentSynonym;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentThesaurus;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentWordDict;
import com.eltefen.englishurdu.learnenglish.appdict.meaningfrag.FragmentWordNet;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Handles the bookmark, speak and note buttons itself through onClick, and receives the speech
 * engine's init result through onInit.
 */
public class ActivityMeaning extends BaseActivity implements View.OnClickListener, TextToSpeech.OnInitListener {

    Intent intent;
    private Context context;
    private TextDao db;
    private Text word;
    private String strSynoCognate = "";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the voice data check apart
     * from the download result by these values.
     */
    private final int MY_DATA_CHECK_CODE = 0, DOWNLOAD_CODE = 1132;
    private TextView txtWord, tvPronunciation;
    private AppCompatImageView btnSpeak, btnBookmark, imgNote;
    /**
     * True while the current word is stored as a bookmark; BookmarkExists sets it from the
     * database and each bookmark tap flips it, deciding whether the next tap saves or deletes.
     */
    private boolean exists = false;
    private TextToSpeech myTTS;
    private TabLayout tabLayoutTop, tabLayoutBottom;
    private ViewPager2 viewPagerTop, viewPagerBottom;
    private LinearLayout bottomSheet;
    private BottomSheetBehavior behavior;
    private ViewPagerFragmentAdapter adapterTop, adapterBottom;

    private FragmentMean fragmentMean;
    private FragmentCollins fragmentCollins;
    private FragmentSynonym fragmentSynonym;
    private FragmentAntonym fragmentAntonym;
    private FragmentThesaurus fragmentThesaurus;
    private FragmentWordDict fragmentWordDict;
    private FragmentWordNet fragmentWordNet;
    private AdapterThesaurus adapterThesaurus;
    /**
     * backBottom lets the back key collapse an expanded sheet before leaving, and the toolbar
     * arrow clears it to leave at once; notFirst stays false until the first bottom tab selection.
     */
    private boolean backBottom = true, notFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_meaning);
        context = this;

        //copy the note database in a background thread
        copyDatabaseToPhone();

        // initData must run before initUI and setData, because it sets word, which both read to
        // pick the note icon, start the bookmark lookup and fill the header.
        initData();
        initUI();
        setData();
        setClickListeners();

        // Asks the platform to check installed voice data; the answer arrives in onActivityResult,
        // where the TextToSpeech engine is created only on a pass.
        Intent inte = new Intent();
        inte.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        PackageManager manager = getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(inte, 0);

        // Launching only when some activity resolves the intent avoids an
        // ActivityNotFoundException; until an engine exists, speak taps show a "Try later" toast.
        if (list.size() != 0) {
            startActivityForResult(inte, MY_DATA_CHECK_CODE);
        }
    }

    private void copyDatabaseToPhone() {
        DictionaryLocalDataSource dictionaryLocalDataSource = DictionaryLocalDataSource.getInstance(context);
        // The path is the same one every note read, save and delete uses, so the copy is skipped
        // once that file is present.
        boolean dbExist = dictionaryLocalDataSource.checkDataBase(context.getFilesDir().getAbsolutePath() + "/note");
        if (!dbExist) {
            new CopyDataBaseTask(dictionaryLocalDataSource).execute();
        }
    }
    File dirSynonym, dirAntonym, dirThesaurus;
    private void initData() {
        // The DAO is used only by the bookmark tasks, each of which calls it off the UI thread.
        db = AppDatabaseText.Companion.getInstance(context).textDao();

        dirSynonym = new File(getExternalFilesDir(null), ".offline_models/synonyms");
        dirAntonym = new File(getExternalFilesDir(null), ".offline_models/antonyms");
        dirThesaurus = new File(getExternalFilesDir(null), ".offline_models/thesaurus");

        // Two launch forms are accepted: a Text object under the "word" extra, or a nested intent
        // under EXTRA_INTENT together with a "WORD" string on the outer intent; anything else
        // finishes the activity.
        if (getIntent() != null) {
            intent = getIntent();
            if (intent.getExtras() != null && intent.getExtras().get("word") != null) {
                word = (Text) intent.getExtras().get("word");
                getFragmentSynonym().setWord(word.getSearchedText().toLowerCase());
                getFragmentAntonym().setWord(word.getSearchedText().toLowerCase());
                getFragmentThesaurus().setWord(word.getSearchedText().toLowerCase());
                getFragmentWordNet().setWord(word.getSearchedText().toLowerCase());
                getFragmentWordDict().setWord(word.getSearchedText().toLowerCase());
                getFragmentCollins().setWord(word.getSearchedText().toLowerCase());
                getWordDetail(word.getSearchedText());
                // The lookup URL is a string resource with the word appended as typed, not
                // lowercased; Content fetches and parses that page in the background.
                String url = context.getResources().getString(R.string.url_collins) + word.getSearchedText();
                new Content(true).execute(url);
            } else if (getIntent().getParcelableExtra(Intent.EXTRA_INTENT) != null && getIntent().getStringExtra("WORD") != null) {
                // A fresh Text with only the searched text set, so setData forwards a meaning only
                // if the new object already carries one.
                word = new Text();
                word.setSearchedText(intent.getStringExtra("WORD"));
                getFragmentSynonym().setWord(word.getSearchedText().toLowerCase());
                getFragmentAntonym().setWord(word.getSearchedText().toLowerCase());
                getFragmentThesaurus().setWord(word.getSearchedText().toLowerCase());
                getFragmentWordNet().setWord(word.getSearchedText().toLowerCase());
                getFragmentWordDict().setWord(word.getSearchedText().toLowerCase());
                getFragmentCollins().setWord(word.getSearchedText().toLowerCase());
                getWordDetail(word.getSearchedText());
                String url = context.getResources().getString(R.string.url_collins) + word.getSearchedText();
                new Content(true).execute(url);
            } else
                finish();
        } else
            finish();
    }

    /**
     * Copies the "WORD" string from the nested intent, when there is one, straight into the
     * header.
     */
    private void getDailyWord() {
        Intent intent = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        if (intent == null) {
            return;
        }
        if (intent.getStringExtra("WORD") != null)
            txtWord.setText(intent.getStringExtra("WORD"));
    }

    /**
     * Holds the stored note while the note dialog is open; null means the dialog is in add or edit
     * mode, so its option button saves instead of opening the menu.
     */
    String note;

    private void initUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Clearing backBottom first makes onBackPressed leave even when the bottom sheet is
        // expanded.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBottom = false;
                onBackPressed();
            }
        });
        txtWord = findViewById(R.id.tv_meaning_word);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This autosizes from 2 to 28 sp in steps of 1. The platform call exists from API 26;
            // older versions use the compat helper.
            txtWord.setAutoSizeTextTypeUniformWithConfiguration(2, 28, 1, TypedValue.COMPLEX_UNIT_SP);
        } else {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtWord, 2, 28, 1, TypedValue.COMPLEX_UNIT_SP);
        }
        tvPronunciation = findViewById(R.id.tvPronunciation);
        btnSpeak = findViewById(R.id.img_meaning_speak);
        imgNote = findViewById(R.id.imgNote);
        // The note icon shows whether a note is stored for the lowercase word.
        imgNote.setImageDrawable(AppCompatResources.getDrawable(context, DictionaryLocalDataSource.getInstance(context).getNote(word.getSearchedText().toLowerCase(), context.getFilesDir().getAbsolutePath() + "/note") != null ? R.drawable.ic_noti_new1 : R.drawable.ic_noti_new0));
        btnBookmark = findViewById(R.id.img_meaning_bookmark);
        // The button stays disabled until BookmarkExists has set exists, so a tap cannot act on
        // the default false before the stored state is known.
        btnBookmark.setEnabled(false);
        new BookmarkExists().execute(word);
        tabLayoutTop = findViewById(R.id.tabLayoutTop);
        tabLayoutBottom = findViewById(R.id.tabLayoutBottom);
        viewPagerTop = findViewById(R.id.viewPagerTop);
        viewPagerBottom = findViewById(R.id.viewPagerBottom);
        bottomSheet = findViewById(R.id.bottomSheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        // Keeps the sheet from being padded by the system gesture inset at the bottom.
        behavior.setGestureInsetBottomIgnored(true);

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        setupViewPagerTop();
        setupViewPagerBottom();
        checkOffline();
        // The sheet height depends on where the top tabs land, so it is computed after layout.
        setTabHeight();

    }

    private void setTabHeight() {
        // Posted so the tab layout has its final screen position when it is read.
        tabLayoutTop.post(() -> {
            int location[] = new int[2];
            tabLayoutTop.getLocationOnScreen(location);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int dh = size.y;
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            // Stretches the sheet from the top tabs' screen y to the bottom edge; e.g. a usable
            // height of 2220, tabs at y 600 and a 120 px button bar give 2220 − 600 + 120 = 1740.
            // Display.getSize leaves the bar out, which is why its height is added back.
            params.height = dh - location[1] + getSoftButtonsBarHeight();
            bottomSheet.setLayoutParams(params);
        });
    }

    /**
     * Height of the on-screen navigation bar as real display height minus usable height, e.g. 2340
     * − 2220 = 120, and 0 when the real height is not larger.
     */
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    /**
     * Sizes a pager to one page's content: after layout, the page is measured at exactly its
     * current width with an unspecified height.
     */
    private void updatePagerHeightForChild(View view, ViewPager2 viewPager) {
        view.post(() -> {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Layout params are replaced only when the height actually changes, which avoids a
            // needless layout request.
            if (viewPager.getLayoutParams().height != view.getMeasuredHeight()) {
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                params.height = view.getMeasuredHeight();
                viewPager.setLayoutParams(params);
            }
        });
    }

    /**
     * Fragments are added before setAdapter because the adapter's item count and pages come from
     * its list; the add order must match titles by index.
     */
    private void setupViewPagerTop() {
        adapterTop = new ViewPagerFragmentAdapter(this);

        adapterTop.addFragment(getFragmentMean());
        adapterTop.addFragment(getFragmentWordDict());
        adapterTop.addFragment(getFragmentCollins());
        adapterTop.addFragment(getFragmentWordNet());
        viewPagerTop.setAdapter(adapterTop);

        String[] titles = {"En-Ur", "Web Dict", "Collins", "Word Net"};

        // The mediator labels tab i with titles[i], so adding a fragment without a matching title
        // would make this lambda throw ArrayIndexOutOfBoundsException.
        new TabLayoutMediator(tabLayoutTop, viewPagerTop,
                (tab, position) -> tab.setText(titles[position])
        ).attach();
        // Keeps one neighbouring page on each side alive while swiping.
        viewPagerTop.setOffscreenPageLimit(1);
    }


    private void setupViewPagerBottom() {
        adapterBottom = new ViewPagerFragmentAdapter(this);
        adapterBottom.addFragment(getFragmentSynonym());
        adapterBottom.addFragment(getFragmentAntonym());
        adapterBottom.addFragment(getFragmentThesaurus());
        viewPagerBottom.setAdapter(adapterBottom);
        String[] titles = {"Synonym", "Antonym", "Thesaurus"};
        // Selecting or reselecting a bottom tab opens a collapsed sheet, so the tab strip also
        // works as the sheet's handle.
        tabLayoutBottom.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first selection only sets notFirst, so the tab chosen as the tabs are filled
                // does not expand the sheet; later switches do.
                if (notFirst && behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                notFirst = true;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab still expands a collapsed sheet, since no selection
                // change fires then.
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // Starts collapsed so the top pager is what shows first.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        new TabLayoutMediator(tabLayoutBottom, viewPagerBottom,
                (tab, position) -> tab.setText(titles[position])
        ).attach();
        viewPagerBottom.setOffscreenPageLimit(1);
    }


    /**
     * Fills the header and the En-Ur fragment from word; e.g. "apple" shows as "Apple" and "a" as
     * "A", with the rest of the text left as is.
     */
    private void setData() {
        if (!TextUtils.isEmpty(word.getSearchedText())) {
            String s = String.valueOf(word.getSearchedText().charAt(0)).toUpperCase();

            if (word.getSearchedText().length() > 1)
                s += word.getSearchedText().substring(1);
            txtWord.setText(s);
            getFragmentMean().setWord(word.getSearchedText().toLowerCase());
        }
        // The meaning is forwarded only when present, leaving the fragment's own default
        // otherwise.
        if (!TextUtils.isEmpty(word.getMeaning())) {
            getFragmentMean().setMean(word.getMeaning());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This activity is the engine's init listener, so onInit follows asynchronously once the
        // engine is created here.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                myTTS = new TextToSpeech(context, this);
            }
        } else if (requestCode == DOWNLOAD_CODE) {
            checkOffline();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onInit(int i) {
        // US English is set only when the engine reports that exact country variant; otherwise the
        // engine keeps its default and speakFromPhone refuses to speak.
        if (i == TextToSpeech.SUCCESS) {

            // check for US language
            if (myTTS.isLanguageAvailable(Locale.US) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {

                // set US English as language for tts
                myTTS.setLanguage(Locale.US);

            }
            // Progress callbacks come from the speech engine's thread, so each icon swap is posted
            // to the UI thread: red while speaking, blue again on done or error.
            myTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                    Log.d("spk", "onStart");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSpeak.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_speak_red_40));
                        }
                    });
                }

                @Override
                public void onDone(String s) {
                    Log.d("spk", "onDone");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSpeak.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_speak_blue_40));
                        }
                    });

                }

                @Override
                public void onError(String s) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSpeak.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_speak_blue_40));
                        }
                    });
                }
            });

        } else if (i == TextToSpeech.ERROR) {
            Toast.makeText(this, "Sorry! Word Speech failed...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * QUEUE_FLUSH drops any speech still queued, so repeated taps restart the word instead of
     * stacking.
     */
    private void speakFromPhone(String s) {
        if (myTTS != null) {
            if (myTTS.isLanguageAvailable(Locale.US) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                // From API 21 the four-argument speak takes an utterance id, which the progress
                // listener needs to report start and done.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    myTTS.speak(s, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                else
                    myTTS.speak(s, TextToSpeech.QUEUE_FLUSH, null);
            } else
                Toast.makeText(this, "Language not available", Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, "Try later", Toast.LENGTH_LONG).show();
    }

    private void setClickListeners() {
        btnBookmark.setOnClickListener(this);
        btnSpeak.setOnClickListener(this);
        imgNote.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; only the three buttons wired in setClickListeners reach here.
        switch (view.getId()) {
            case R.id.imgNote:
                showNote();
                break;
            case R.id.img_meaning_bookmark:
                if (!exists) {
                    if (word.getSearchedText().length() <= 80) {
                        // The flag and icon change at once, before the background save finishes,
                        // so the button reflects the tap immediately.
                        exists = true;

                        // The stored type follows whether the trimmed text holds a space: "good
                        // morning" becomes "sentence" and " apple " becomes "word"; BookmarkExists
                        // derives the same type for its lookup.
                        if (word.getSearchedText().trim().contains(" "))
                            word.setType("sentence");
                        else
                            word.setType("word");
                        new BookmarkSave().execute(word);

                        btnBookmark.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_fav_fill_new));
                    } else {
                        Toast.makeText(context, "Long phrases can't be bookmarked", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Removal flips the flag and icon right away too, while BookmarkDelete removes
                    // the row in the background.
                    exists = false;
                    new BookmarkDelete().execute(word);
                    btnBookmark.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_fav_new));
                }
                break;
            case R.id.img_meaning_speak:
                speakFromPhone(word.getSearchedText());
                break;
        }
    }

    /**
     * The dialog opens read-only when a note is stored, with a back arrow and a menu button;
     * otherwise it opens editable with the keyboard shown, a close icon and a done button.
     */
    private void showNote() {
        note = DictionaryLocalDataSource.getInstance(context).getNote(word.getSearchedText().toLowerCase(), context.getFilesDir().getAbsolutePath() + "/note");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialog = getLayoutInflater().inflate(R.layout.dialog_note, null);
        builder.setView(dialog);
        EditText etNote = dialog.findViewById(R.id.etNote);
        TextView tvNoteTitle = dialog.findViewById(R.id.tvNoteTitle);
        AppCompatImageView appCompatImageView = dialog.findViewById(R.id.tvNoteOpt);
        if (note != null) {
            tvNoteTitle.setText("Note");

            etNote.setEnabled(false);
            etNote.setText(note);

            tvNoteTitle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_left_new_28), null, null, null);
            appCompatImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_more_vert_new_28));
        } else {
            tvNoteTitle.setText("Add Note");
            tvNoteTitle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_close_grey_new_16), null, null, null);
            appCompatImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_done_new_19));

            etNote.setEnabled(true);

            etNote.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(etNote, InputMethodManager.SHOW_IMPLICIT);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Rect displayRectangle = new Rect();
        Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Clearing the window background lets the dialog layout's own background show; the
            // width becomes 90% of the visible frame, e.g. 0.9 × 1080 = 972 px.
            window.setBackgroundDrawable(null);
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            layoutParams.width = (int) (displayRectangle.width() * 0.9f);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        // Filled by the posted call once the title is laid out, then used by the touch listener to
        // turn a raw x into an offset inside the title.
        int[] locationToClose = new int[2];
        tvNoteTitle.post(() -> {
            tvNoteTitle.getLocationOnScreen(locationToClose);
        });

        // a touch on the title's left drawable closes the dialog
        tvNoteTitle.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                float x = motionEvent.getRawX() - locationToClose[0];
                // A press closes the dialog when its offset falls within the left drawable's
                // width; e.g. title at x 60 and an 84 px drawable: a raw x of 130 gives 70, which
                // closes. Returning true consumes every touch on the title.
                if (x <= tvNoteTitle.getCompoundDrawables()[0].getBounds().width()) {
                    alertDialog.dismiss();
                }
            }
            return true;
        });

        // Dismissing re-reads the store so the toolbar's note icon matches any save or delete done
        // in the dialog.
        alertDialog.setOnDismissListener(dialogInterface ->
                imgNote.setImageDrawable(AppCompatResources.getDrawable(context, DictionaryLocalDataSource.getInstance(context).getNote(word.getSearchedText().toLowerCase(), context.getFilesDir().getAbsolutePath() + "/note") != null ? R.drawable.ic_noti_new1 : R.drawable.ic_noti_new0)));
        appCompatImageView.setOnClickListener(view -> {
            // With a stored note the button opens the edit, share and delete menu; in add or edit
            // mode it saves.
            if (note != null) {
                PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_note, popup.getMenu());
                popup.setOnMenuItemClickListener(menuItem -> {
                    int id = menuItem.getItemId();
                    // Edit clears note so the next tap of the option button saves the edited text
                    // instead of reopening the menu.
                    if (id == R.id.edit) {
                        etNote.setEnabled(true);
                        etNote.requestFocus();
                        if (!TextUtils.isEmpty(etNote.getText())) {
                            etNote.setSelection(etNote.getText().toString().length());
                        }
                        note = null;
                        tvNoteTitle.setText("Edit Note");
                        tvNoteTitle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_close_grey_new_16), null, null, null);
                        appCompatImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_done_new_19));

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.showSoftInput(etNote, InputMethodManager.SHOW_IMPLICIT);
                    } else if (id == R.id.share) {
                        if (!TextUtils.isEmpty(etNote.getText())) {

                            // Shares the upper-cased word followed by the note text as plain text
                            // through a chooser.
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "English Urdu Dictionary");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Text shared from (English Urdu Dictionary)" + "\n\n" + word.getSearchedText().toUpperCase() + "\n" + etNote.getText().toString() + "\n\n" + "View more" + "\n" + "https://play.google.com/store/apps/details?id=com.eltefen.englishurdu.learnenglish" + "\n\n");
                            startActivity(Intent.createChooser(sharingIntent, "Sharing Option"));
                        } else {
                            Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
                        }
                    } else if (id == R.id.delete) {
                        // Delete closes the dialog, resets its title and icons to the add state,
                        // and removes the note for the lowercase word, passed as a one-item list.
                        alertDialog.dismiss();
                        tvNoteTitle.setText("Add Note");
                        tvNoteTitle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_close_grey_new_16), null, null, null);
                        appCompatImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_done_new_19));

                        note = null;
                        imgNote.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_noti_new0));

                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(word.getSearchedText().toLowerCase());
                        DictionaryLocalDataSource.getInstance(context).deleteNote(context.getFilesDir().getAbsolutePath() + "/note", arrayList);

                    }
                    return true;
                });
                // MenuPopupHelper is used instead of popup.show so the menu items' icons are
                // forced visible.
                MenuPopupHelper menuHelper = new MenuPopupHelper(context, (MenuBuilder) popup.getMenu(), view);
                menuHelper.setForceShowIcon(true);

                menuHelper.show();
            } else {
                // Saving stores the text under the lowercase word and switches the dialog back to
                // read-only with the menu button before closing it.
                if (!TextUtils.isEmpty(etNote.getText().toString())) {
                    DictionaryLocalDataSource.getInstance(context).saveNote(context, word.getSearchedText().toLowerCase(), etNote.getText().toString());
                    imgNote.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_noti_new1));
                    tvNoteTitle.setText("Note");
                    etNote.setEnabled(false);
                    note = etNote.getText().toString();
                    etNote.setText(note);
                    etNote.setSelection(note.length());

                    tvNoteTitle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_left_new_28), null, null, null);
                    appCompatImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_more_vert_new_28));
                    alertDialog.dismiss();
                } else {
                    // Empty text is not saved; note is reloaded from the store, so after emptying
                    // an existing note during an edit, the next tap opens the menu again.
                    note = DictionaryLocalDataSource.getInstance(context).getNote(word.getSearchedText().toLowerCase(), context.getFilesDir().getAbsolutePath() + "/note");
                    Toast.makeText(context, "Empty note", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void checkOffline() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // myTTS stays null when the voice check never passed; otherwise stopping and shutting down
        // releases the engine.
        if (myTTS != null) {
            myTTS.stop();
            myTTS.shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an expanded sheet; the next one, or any press while it is
        // collapsed, returns RESULT_OK with IS_MEANING set to true.
        if (backBottom && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else {
            setResult(RESULT_OK, new Intent().putExtra("IS_MEANING", true));
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Deletes the bookmark matching the word's text and meaning, off the UI thread.
     */
    private class BookmarkDelete extends AsyncTask<Text, Void, Void> {

        @Override
        protected Void doInBackground(Text... word) {
            db.deleteWord(word[0].getSearchedText(), word[0].getMeaning());
            return null;
        }
    }

    /**
     * Inserts the whole Text object, with its type already set in onClick, as a bookmark off the
     * UI thread.
     */
    private class BookmarkSave extends AsyncTask<Text, Void, Void> {

        @Override
        protected Void doInBackground(Text... word) {
            db.insertBookmark(word[0]);
            return null;
        }
    }

    /**
     * Copies the note database into the files directory in the background through the DataSource
     * copy call.
     */
    private class CopyDataBaseTask extends AsyncTask<Void, Void, Void> {
        DictionaryLocalDataSource dataSource;

        public CopyDataBaseTask(DictionaryLocalDataSource dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dataSource.copyNoteDBToPhone(context, new DataSource.OnCopiedCallback() {
                @Override
                public void isCopied(boolean bool) {
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Looks up the bookmark by text and by the type derived from the activity's word, then on the
     * UI thread sets exists and the filled or empty icon and enables the button.
     */
    private class BookmarkExists extends AsyncTask<Text, Void, Text> {

        @Override
        protected Text doInBackground(Text... text) {
            return db.getWord(text[0].getSearchedText(), word.getSearchedText().trim().contains(" ") ? "sentence" : "word");
        }

        @Override
        protected void onPostExecute(Text word) {
            super.onPostExecute(word);
            if (word == null) {
                btnBookmark.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_fav_new));
            } else {
                exists = true;
                btnBookmark.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_fav_fill_new));
            }
            btnBookmark.setEnabled(true);
            btnBookmark.setAlpha(1.0f);
        }
    }

    /**
     * Fetches the dictionary page with Jsoup off the UI thread and turns it into a list whose
     * first entry is the pronunciation and whose later entries are definition lines; null means
     * the page had no entries or the fetch failed.
     */
    private class Content extends AsyncTask<String, Void, ArrayList<String>> {

        private Boolean isEn;

        public Content(Boolean isEn) {
            this.isEn = isEn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> list = new ArrayList<>();
            try {
                Document document = Jsoup.connect(strings[0]).get();
                // Pronunciation comes from elements of class mini_h2. If the text holds "]",
                // everything up to it becomes slash-delimited with spaces removed, e.g. "[ kæt ]
                // noun" becomes "/kæt/"; ")" is handled the same way.
                Elements pronunciation = document.body().getElementsByClass("mini_h2");
                if (pronunciation.text().contains("]"))
                    list.add(pronunciation.text().substring(0, pronunciation.text().indexOf(']') + 1).replace("[", "/").replace("]", "/").replace(" ", ""));
                else if (pronunciation.text().contains(")"))
                    list.add(pronunciation.text().substring(0, pronunciation.text().indexOf(')') + 1).replace("(", "/").replace(")", "/").replace(" ", ""));
                else {
                    // Without brackets the whole text is wrapped in slashes and the raw text is
                    // also added, so it appears as the first definition line.
                    list.add("/" + pronunciation.text().replace(" ", "") + "/");
                    list.add(pronunciation.text());
                }
                // Definitions come from elements of class hom; when there are none the task
                // returns null.
                Elements meanings = document.body().getElementsByClass("hom");
                if (meanings != null && !meanings.isEmpty()) {
                    if (isEn) {
                        for (Element element : meanings) {
                            String data = element.text().trim();
                            // An entry holding both "1." and "2." is split on each digit that
                            // precedes a dot, dropping the digit; e.g. "run verb 1. to move 2. to
                            // go" gives "run verb ", ". to move " and ". to go", and the loop
                            // below renumbers them as "1. to move " and "2. to go" from the array
                            // index.
                            if (data.contains("1.") && data.contains("2.")) {
                                String[] seperate = data.split("(\\d)(?=\\.)");
                                // The head is split before each capital letter; the first piece is
                                // upper-cased and ends with a line break and the rest follow with
                                // spaces, e.g. "Run Verb " gives "RUN \nVerb  ".
                                String[] titleParts = seperate[0].split("(?=\\p{Lu})");
                                String title = "";
                                for (int i = 0; i < titleParts.length; i++) {
                                    if (i == 0)
                                        title = titleParts[i].toUpperCase() + "\n";
                                    else
                                        title += titleParts[i] + " ";
                                }
                                list.add(title);
                                for (int i = 1; i < seperate.length; i++) {
                                    list.add(i + seperate[i]);
                                }
                                continue;
                            }
                            // Unnumbered entries are split before each capital letter into
                            // separate lines, the first upper-cased; an entry with no later
                            // capital stays one line.
                            String[] parts = data.split("(?=\\p{Lu})");
                            if (parts.length > 1) {
                                for (int j = 0; j < parts.length; j++) {
                                    if (j == 0)
                                        list.add(parts[j].toUpperCase());
                                    else
                                        list.add(parts[j]);
                                }
                            } else {
                                list.add(parts[0]);
                            }
                        }
                    } else {
                        int num = 0;
                        for (Element element : meanings) {
                            String[] seperate = element.text().trim().split("[0-9](\\.)");
                            if (seperate.length > 1) {

                                String[] titleParts = seperate[0].split("(?=\\p{Lu})");
                                String title = "";
                                for (int i = 0; i < titleParts.length; i++) {
                                    if (num == 0)
                                        title = titleParts[num].toUpperCase() + "\n";
                                    else
                                        title += titleParts[num] + " ";
                                }
                                list.add(title);
                                for (int i = 1; i < seperate.length; i++) {
                                    list.add(i + seperate[num]);
                                }
                            } else {
                                String[] lowerUpper = seperate[0].split("(?<=.)(?=\\p{Lu})");
                                if (lowerUpper.length > 1) {
                                    for (String w : lowerUpper)
                                        list.add(w.toUpperCase());
                                } else
                                    list.add(lowerUpper[0]);
                            }
                            num++;
                        }
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Any network or parse exception yields null, which onPostExecute treats like a
                // page with no entries.
                return null;
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);

            // Entry 0 goes to the pronunciation view; the rest are joined with blank lines after
            // removing the ⧫ and ▪ markers and handed to the Collins fragment.
            if (strings != null && !strings.isEmpty()) {
                String tick = "⧫";
                String round = "▪";
                String collins = "";
                for (int i = 1; i < strings.size(); i++) {
                    collins += strings.get(i).replace(tick, "").replace(round, "") + "\n\n";
                }
                tvPronunciation.setText(strings.get(0));
                getFragmentCollins().setRes(collins);
            } else {
                // Hiding the pronunciation line moves the tabs up, so the sheet height is
                // recomputed; the fragment gets a fallback message instead.
                tvPronunciation.setVisibility(View.GONE);
                setTabHeight();
                getFragmentCollins().setRes("No detail for (this word / long phrases)");
            }
        }
    }

    private void getWordDetail(String searchedText) {
    }

    /**
     * Each fragment getter creates its fragment once, reusing any instance the fragment manager
     * restored, so the word set in initData lands on the same object the pager shows.
     */
    private FragmentMean getFragmentMean() {
        if (fragmentMean == null) {
            fragmentMean = restored(new FragmentMean());
        }
        return fragmentMean;
    }

    private FragmentCollins getFragmentCollins() {
        if (fragmentCollins == null) {
            fragmentCollins = restored(new FragmentCollins());
        }
        return fragmentCollins;
    }

    private FragmentWordNet getFragmentWordNet() {
        if (fragmentWordNet == null) {
            fragmentWordNet = restored(new FragmentWordNet());
        }
        return fragmentWordNet;
    }
    private FragmentWordDict getFragmentWordDict() {
        if (fragmentWordDict == null) {
            fragmentWordDict = restored(new FragmentWordDict());
        }
        return fragmentWordDict;
    }

    private FragmentSynonym getFragmentSynonym() {
        if (fragmentSynonym == null) {
            fragmentSynonym = restored(new FragmentSynonym());
        }
        return fragmentSynonym;
    }

    private FragmentAntonym getFragmentAntonym() {
        if (fragmentAntonym == null) {
            fragmentAntonym = restored(new FragmentAntonym());
        }
        return fragmentAntonym;
    }

    private FragmentThesaurus getFragmentThesaurus() {
        if (fragmentThesaurus == null) {
            fragmentThesaurus = restored(new FragmentThesaurus());
        }
        return fragmentThesaurus;
    }

    /**
     * After a rotation or a process restore the pagers show the fragments that the fragment
     * manager brought back, so the one of fresh's class is used when there is one.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restored(T fresh) {
        // Matches on the exact runtime class, so a subclass would not count, and the first match
        // in the manager's list wins.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment.getClass() == fresh.getClass())
                return (T) fragment;
        return fresh;
    }

    /**
     * Serves prebuilt fragment instances by position instead of creating new ones, so the setters
     * called on them beforehand keep their effect.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragmentList = new ArrayList<>();

        public ViewPagerFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the held instance; valid positions run from 0 to the number of added
            // fragments minus one.
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            fragmentList.add(fragment);
        }
    }
}
