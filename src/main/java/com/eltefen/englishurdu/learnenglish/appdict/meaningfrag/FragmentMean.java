/*
 * Shows the Urdu meaning of an English word, with copy and share buttons that act on the displayed
 * text. A meaning supplied through setMean is shown directly. Otherwise an offline English-to-Urdu
 * translation starts, and its completion listener writes the result or falls back to the online
 * TranslateAPI when a network is available. A one-second timer also switches to the online
 * translator if the view still shows nothing or the progress text. setWord and setMean must be
 * called before the view is created, because setMeaning reads both during onViewCreated.
 */
package com.eltefen.englishurdu.learnenglish.appdict.meaningfrag;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.TranslateHelper;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.TranslateViewModel;
import com.eltefen.englishurdu.learnenglish.appdict.utils.NetworkUtil;
import com.eltefen.englishurdu.learnenglish.appdict.utils.TranslateAPI;
import com.google.android.gms.tasks.OnCompleteListener;

public class FragmentMean extends Fragment {
    private Context context;
    private TextView tvMeaning;
    private String meaning;
    private AppCompatImageView imgCopy, imgShare;
    private String word;
    /**
     * Built in onCreateView and attached in setMeaning, which onViewCreated calls afterwards; that
     * order makes sure the listener exists before the translation task gets it.
     */
    private OnCompleteListener<String> processTranslation;

    public FragmentMean() {
        Log.e("dfd", "FragmentMean");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mean, container, false);
        tvMeaning = v.findViewById(R.id.tvMeaning);
        imgCopy = v.findViewById(R.id.imgCopy);
        imgShare = v.findViewById(R.id.imgShare);

        processTranslation = task -> {
            // A successful offline result is passed through ResultOrError and only its result
            // field is displayed.
            if (task.isSuccessful()) {
                String translation = task.getResult();
                TranslateViewModel.ResultOrError result = new TranslateViewModel.ResultOrError(translation, null);
                 tvMeaning.setText(result.result);
            } else {
                // A failed offline translation tries the online service when connected, and
                // otherwise reports the lack of connection with a toast.
                if(NetworkUtil.isConnected(context)){
                    onlineTrans();
                }else {
                    Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        };
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMeaning();
        imgCopy.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(tvMeaning.getText())) {
                ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Translated Text", tvMeaning.getText().toString());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
            }
        });
        imgShare.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(tvMeaning.getText()) && !TextUtils.isEmpty(word)) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "English Urdu Dictionary");
                String shareStr = "Text shared from (English Urdu Dictionary)\n" + "\n" + word.toUpperCase() + "\n" + tvMeaning.getText().toString() + "\n" + "\n" + "View more" + "\n" + "https://play.google.com/store/apps/details?id=com.eltefen.englishurdu.learnenglish" + "\n" + "\n";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
                startActivity(Intent.createChooser(sendIntent,"Sharing Option"));
            } else {
                Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setMeaning() {
        // A meaning given through setMean skips translation entirely.
        if (meaning != null) {
            tvMeaning.setText(meaning);
        } else {
            try {
                // Puts the progress string into the view first; the timer below compares the
                // view's text against this same string.
                TranslateHelper.setProgressText(context,tvMeaning);
                TranslateHelper.translateForTranslator(context,word,
                        new TranslateViewModel.Language("en"), new TranslateViewModel.Language(("ur"))).addOnCompleteListener(processTranslation);
                // Fall back to the online translator if the offline one has not answered in time
                new Handler().postDelayed(() -> {
                    // Counts as unanswered when the text is null, empty or still equal to the
                    // progress string, ignoring case. Without a connection, nothing further
                    // happens and the progress text stays.
                    if (tvMeaning.getText() == null || tvMeaning.getText().toString().isEmpty()||tvMeaning.getText().toString().equalsIgnoreCase(context.getString(R.string.translate_progress))) {
                        if(NetworkUtil.isConnected(context)){
                            onlineTrans();
                        }
                    }
                },1000);
            } catch (Exception e) {
                // An exception while starting the offline translation goes straight to the same
                // online-or-toast fallback as a failed task.
                e.printStackTrace();
                if(NetworkUtil.isConnected(context)){
                    onlineTrans();
                }else {
                    Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void onlineTrans(){
        // Translates from "en" to "ur". The callbacks below write either the translation or the
        // error text into tvMeaning, so failures are shown in place of a meaning.
        TranslateAPI translateAPI = new TranslateAPI("en", "ur", word);
        translateAPI.setTranslateListener(new TranslateAPI.TranslateListener() {
            @Override
            public void onSuccess(String translatedText) {
                tvMeaning.setText(translatedText);
            }
            @Override
            public void onFailure(String ErrorText) {
                tvMeaning.setText(ErrorText);
            }
        });
    }

    public void setMean(String meaning) {
        this.meaning = meaning;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
