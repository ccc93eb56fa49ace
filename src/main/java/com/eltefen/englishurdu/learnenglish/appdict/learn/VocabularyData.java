/*
 * Lists the vocabulary words of one integer category, passed by the launching intent, and sets up
 * all views and data directly in onCreate. Text-to-speech is built only after the voice-data check
 * returns a pass. onInit then sets the UK language when it is available and attaches a progress
 * listener that toasts when speech starts and finishes. onProcessClick speaks the word for
 * position 0 and bookmarks it for any other position. onDestroy stops and shuts down the engine if
 * one exists.
 */
package com.eltefen.englishurdu.learnenglish.appdict.learn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterVocabularyData;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.OnItemCLickListener;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVocabulary;
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity;
import com.eltefen.englishurdu.learnenglish.appdict.utils.HelperTTS;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VocabularyData extends BaseActivity implements OnItemCLickListener, View.OnClickListener, TextToSpeech.OnInitListener {

    private Context context;
    private AppCompatImageView imgBack;
    private TextView tvToolbarTitle;
    private RecyclerView rvLearningDetail;
    private List<ModelVocabulary> listVocabulary;
    private AdapterVocabularyData adapterVocabularyData;
    private String TABLE_NAME, DB_NAME;

    private final static int RC_MEANING = 12;

    private TextToSpeech myTTS;
    private int MY_DATA_CHECK_CODE = 0;
    ProgressBar progressBar;
    TextView txtProgressWait;
    int wordPosition = 0;

    /**
     * Attached only in onInit after a successful start; onStart and onDone toast, and onError is
     * ignored.
     */
    private UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            Toast.makeText(context, "Started", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onDone(String utteranceId) {
            Toast.makeText(context, "finished", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(String utteranceId) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary_data);
        context = this;

        Intent intent = getIntent();
        // A missing extra gives category 0. This screen takes an int, unlike SentenceData's string
        // key.
        int categoryType = intent.getIntExtra("CATEGORY_TYPE", 0);
        String categoryTitle = intent.getStringExtra("CATEGORY_TITLE");

        // Created before the adapter, so the adapter and this field share one list instance and
        // the ArrayList cast holds.
        listVocabulary = new ArrayList<>();

        adapterVocabularyData = new AdapterVocabularyData(context, (ArrayList<ModelVocabulary>) listVocabulary);
        adapterVocabularyData.setOnItemCLickListener(this);

        tvToolbarTitle = findViewById(R.id.tv_vocabulary_data_toolbar);
        imgBack = findViewById(R.id.img_vocabulary_data_back);
        progressBar = findViewById(R.id.pb_vocabulary_data);
        txtProgressWait = findViewById(R.id.tv_vocabulary_data_pb);
        rvLearningDetail = findViewById(R.id.rv_vocabulary_data);
        rvLearningDetail.setLayoutManager(new LinearLayoutManager(context));
        rvLearningDetail.setHasFixedSize(true);
        rvLearningDetail.setAdapter(adapterVocabularyData);

        imgBack.setOnClickListener(this);
        tvToolbarTitle.setText(categoryTitle);

        // Rows are appended to the shared list and then the adapter is refreshed.
        listVocabulary.addAll(DictionaryLocalDataSource.getInstance(context).loadVocabularyData(context, categoryType));
        adapterVocabularyData.setDictionaryData(listVocabulary);
        adapterVocabularyData.notifyDataSetChanged();

        //check for TTS data
        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        //only run the check when some activity can handle it
        PackageManager packManager = getPackageManager();
        List<ResolveInfo> intActivities = packManager.queryIntentActivities(checkTTSIntent, 0);
        // With no activity to handle the check, myTTS stays null and speaking gets a null engine.
        if (intActivities.size() != 0) {
            //ask the engine to check its voice data; the TTS is created on the result
            startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Here super runs before the request code is checked, unlike in SentenceData.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //the user has the necessary data - create the TTS
                myTTS = new TextToSpeech(context, this);
            }
        }
    }

    @Override
    public void onInit(int initStatus) {
        //check for successful instantiation
        if (initStatus == TextToSpeech.SUCCESS) {
            // setLanguage runs when the check returns LANG_AVAILABLE or a country or variant
            // match above it. Other results keep the engine's language.
            if (myTTS.isLanguageAvailable(Locale.UK) >= TextToSpeech.LANG_AVAILABLE)
                myTTS.setLanguage(Locale.UK);
            // The progress listener is set only on success, so a failed start leaves no listener
            // attached.
            myTTS.setOnUtteranceProgressListener(utteranceProgressListener);
        } else if (initStatus == TextToSpeech.ERROR) {
            Toast.makeText(this, "Sorry! Word Speech failed...", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onHeadingClick(int position, Object data) {

    }

    @Override
    public boolean onProcessClick(int position, Object data) {
        // A non-null data of any type other than UrduDictionaryWord throws ClassCastException.
        UrduDictionaryWord word = (UrduDictionaryWord) data;
        if (position == 0) {
        // Speaks with myTTS, which is null until onActivityResult builds it.
        HelperTTS.speakWords(myTTS, word.getWord(), context);
            return true;
        }
        // Only a non-null, non-empty word is bookmarked; otherwise the method returns false.
        if (word != null && word.getWord() != null && !word.getWord().isEmpty()) {
            DictionaryLocalDataSource.getInstance(context).checkBKDatabase(context);
            // checkBKDatabase runs before each save. A returned count of 1 means the word was
            // already bookmarked.
            int bkCount = DictionaryLocalDataSource.getInstance(context).saveBookmarks(context, "bookmarks", word);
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
        if (v.getId() == R.id.img_vocabulary_data_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where the voice check never passed and no engine exists.
        if (myTTS != null) {
            myTTS.stop();
            myTTS.shutdown();
        }
    }


}
