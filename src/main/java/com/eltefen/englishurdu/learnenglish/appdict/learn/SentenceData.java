/*
 * Shows the sentences of one category in a list, taking the category key and title from the
 * launching intent and loading rows from DictionaryLocalDataSource into AdapterSentenceData.
 * Text-to-speech starts in steps: onCreate launches the engine's voice-data check,
 * onActivityResult builds the engine on a pass, and onInit sets the language. Until those steps
 * finish, myTTS is null. Row actions come back through onProcessClick, where a position of 0
 * speaks the word and any other position bookmarks it. onDestroy stops and shuts down the engine
 * if one was built.
 */
package com.eltefen.englishurdu.learnenglish.appdict.learn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterSentenceData;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.OnItemCLickListener;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelSentences;
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity;
import com.eltefen.englishurdu.learnenglish.appdict.utils.HelperTTS;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SentenceData extends BaseActivity implements OnItemCLickListener, View.OnClickListener, TextToSpeech.OnInitListener {

    private Context context;
    private AppCompatImageView imgBack;
    private TextView tvHeading;
    private AdapterSentenceData adapterSentenceData;
    private RecyclerView rvHeadings;
    private List<ModelSentences> listHeadings = new ArrayList<>();

    private TextToSpeech myTTS;
    /**
     * Request code for the voice-data check, matched again in onActivityResult.
     */
    private int MY_DATA_CHECK_CODE = 0;
    ProgressBar progressBar;
    TextView txtProgressWait;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sentence_data);
        context = this;

        Intent intent = getIntent();
        // The category key arrives as a string; SentenceHeading sends its tapped row index this
        // way, so a tap on row 3 gives "3".
        String categoryType = intent.getStringExtra("CATEGORY_TYPE");
        String categoryTitle = intent.getStringExtra("SENTENCE_HEADING");

        // initData must run before initUI, because initUI binds adapterSentenceData to the
        // RecyclerView and would bind null in the other order.
        initData();
        initUI();

        tvHeading.setText(categoryTitle);

        // Needs initData first, since it fills listHeadings and refreshes the adapter that
        // initData created.
        populateData(categoryType);

        //check for TTS data
        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        //only run the check when some activity can handle it
        PackageManager packManager = getPackageManager();
        List<ResolveInfo> intActivities = packManager.queryIntentActivities(checkTTSIntent, 0);
        // If no activity resolves the check intent, onActivityResult never runs for it and myTTS
        // stays null for the life of the screen.
        if (intActivities.size() != 0) {
            //ask the engine to check its voice data; the TTS is created on the result
            startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
        }

    }

    private void initUI() {
        tvHeading = findViewById(R.id.tv_sen_data_title);
        imgBack = findViewById(R.id.img_sentence_data_back);
        rvHeadings = findViewById(R.id.rv_sentence_data);
        rvHeadings.setLayoutManager(new LinearLayoutManager(context));
        rvHeadings.setHasFixedSize(true);
        rvHeadings.setAdapter(adapterSentenceData);

        imgBack.setOnClickListener(this);
    }

    private void initData() {
        // The fresh list is the same instance given to the adapter, so the ArrayList cast holds
        // and later additions are visible to it.
        listHeadings = new ArrayList<>();
        adapterSentenceData = new AdapterSentenceData(context, (ArrayList<ModelSentences>) listHeadings);
        adapterSentenceData.setOnItemCLickListener(this);
    }

    private void populateData(String categoryType) {
        // Rows are appended rather than replaced, so each further call would add the category's
        // rows again.
        listHeadings.addAll(DictionaryLocalDataSource.getInstance(context).loadSentenceData(context, categoryType));
        adapterSentenceData.setListData(listHeadings);
        adapterSentenceData.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // Only shows a toast; row 0 is told apart from every other row.
        if (position == 0) {
            Toast.makeText(context, "Speak Clicked", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Clicked", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onHeadingClick(int position, Object data) {

    }

    @Override
    public boolean onProcessClick(int position, Object data) {
        // data must be an UrduDictionaryWord or null; any other type throws ClassCastException
        // here.
        UrduDictionaryWord word = (UrduDictionaryWord) data;
        if (position == 0) {
        // Speaks through HelperTTS with the current myTTS, which is still null if the voice check
        // did not pass or has not returned yet.
        HelperTTS.speakWords(myTTS, word.getWord(), context);
        return true;
         }
        // Bookmarking needs a non-null, non-empty word; a null word or "" falls through to return
        // false.
        if (word != null && word.getWord() != null && !word.getWord().isEmpty()) {
            // checkBKDatabase is called before every save, ahead of saveBookmarks.
            DictionaryLocalDataSource.getInstance(context).checkBKDatabase(context);
            int bkCount = DictionaryLocalDataSource.getInstance(context).saveBookmarks(context, "bookmarks", word);
            Log.d("bkmrk", "Value " + bkCount);
            // A saveBookmarks result of 1 is read as already bookmarked, and any other count as a
            // new bookmark.
            if (bkCount == 1) {
                Toast.makeText(context, "Already Bookmarked", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Bookmarked", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_sentence_data_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the TTS check request is handled here; every result still reaches super afterwards.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //the user has the necessary data - create the TTS
                myTTS = new TextToSpeech(context, this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onInit(int status) {
        //check for successful instantiation
        if (status == TextToSpeech.SUCCESS) {
            // setLanguage runs when the check returns LANG_AVAILABLE or a country or variant
            // match above it. Any other result leaves the engine's current language.
            if (myTTS.isLanguageAvailable(Locale.UK) >= TextToSpeech.LANG_AVAILABLE)
                myTTS.setLanguage(Locale.UK);
        } else if (status == TextToSpeech.ERROR) {
            // Statuses other than SUCCESS and ERROR show nothing.
            Toast.makeText(this, "Sorry! Word Speech failed...", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the voice check never passed and no engine was
        // built.
        if (myTTS != null) {
            myTTS.stop();
            myTTS.shutdown();
        }
    }
}
