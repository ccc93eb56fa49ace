/*
 * Shows synonyms and cognates for a word, but only once an offline synonyms model folder exists in
 * the app's external files directory. If the folder is missing, onViewCreated hides the synonym
 * text and shows a download prompt. That prompt opens ActivityDownload for a result, and
 * onActivityResult checks the folder again before loading. TaskSynonym queries
 * DictionaryLocalDataSource off the main thread, then groups the synonyms under part-of-speech
 * lines. getPartOfSpeech records the labels it used in listParts, which SettingHelper.getBoldText
 * then receives. setWord must run before the view is created, because the task reads word.
 */
package com.eltefen.englishurdu.learnenglish.appdict.meaningfrag;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelSynonym;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityDownload;
import com.eltefen.englishurdu.learnenglish.appdict.utils.SettingHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentSynonym extends Fragment {

    /**
     * Captured in onCreate and used by onCreateView and TaskSynonym; it is null if getContext
     * returns null at that point.
     */
    private Context context;
    private String word;

    private TextView tvSynonym;
    private TextView tvModel;
    private TextView tvModelDownload;
    private TextView tvCognate;
    private Group groupCognate;

    /**
     * Written on the background thread in doInBackground and read in onPostExecute, which
     * AsyncTask runs afterwards on the main thread.
     */
    private String strSynoCognate;

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Request code shared by the download click and onActivityResult; a result with any other code
     * is ignored.
     */
    private final int DOWNLOAD_CODE = 1132;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_synonym, container, false);
        tvSynonym = view.findViewById(R.id.tvSynonym);
        tvCognate = view.findViewById(R.id.tvCognate);
        groupCognate = view.findViewById(R.id.groupCognate);

        tvModel = view.findViewById(R.id.tvModel);
        tvModel.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                AppCompatResources.getDrawable(context, R.drawable.ic_model_new));

        tvModelDownload = view.findViewById(R.id.tvModelDownload);
        tvModelDownload.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppCompatResources.getDrawable(context, R.drawable.ic_next_new), null);
        tvModelDownload.setOnClickListener(v -> startActivityForResult(
                new Intent(context, ActivityDownload.class), DOWNLOAD_CODE));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the path's existence is checked, not what it contains; a file or an empty folder at
        // this path also counts as present.
        File offlineModel = new File(
                requireActivity().getExternalFilesDir(null), ".offline_models/synonyms");
        if (offlineModel.exists()) {
            new TaskSynonym().execute();
        } else {
            tvSynonym.setVisibility(View.GONE);
            tvModel.setVisibility(View.VISIBLE);
            tvModelDownload.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DOWNLOAD_CODE) {
            // resultCode is not examined, so only the presence of the model folder decides whether
            // the view switches back.
            File offlineModel = new File(
                    requireActivity().getExternalFilesDir(null), ".offline_models/synonyms");
            if (offlineModel.exists()) {
                // onViewCreated hid tvSynonym when the model was missing, so it is shown again and
                // the download prompt is hidden before loading.
                tvSynonym.setVisibility(View.VISIBLE);
                tvModel.setVisibility(View.GONE);
                tvModelDownload.setVisibility(View.GONE);
                new FragmentSynonym.TaskSynonym().execute();
            }
        }
    }

    public class TaskSynonym extends AsyncTask<Void, Void, List<ModelSynonym>> {

        @Override
        protected List<ModelSynonym> doInBackground(Void... voids) {
            // A null word or context returns null, which onPostExecute shows as "No data for
            // word/phrase".
            if (word != null && context != null) {
                DictionaryLocalDataSource instance = DictionaryLocalDataSource.getInstance(context);
                // The cognate string is kept in a field rather than returned, because the task's
                // single result slot carries the synonym list.
                strSynoCognate = instance.getCognate(context, word, "synonyms",
                        "word", ".offline_models/synonyms");
                return instance.getSynonym(context, word);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ModelSynonym> modelSynonyms) {
            super.onPostExecute(modelSynonyms);
            if (modelSynonyms == null || modelSynonyms.isEmpty()) {
                tvSynonym.setText("No data for word/phrase");
            } else {
                Log.d("sns", "size : " + modelSynonyms.size());
                String strNoType = "";
                String strType = "";
                SpannableString strSynonym = new SpannableString("");
                // Typed entries add "\n" + labels + "\n" + synonym, and untyped ones add ", " +
                // synonym. For example, type "n,v" with synonym "quick" adds "\nnoun,
                // verb\nquick".
                for (ModelSynonym synonym : modelSynonyms) {
                    List<String> list = new ArrayList<>();
                    if (!synonym.getType().isEmpty()) {
                        list = Arrays.asList(synonym.getType().split(","));
                        strType = strType + "\n" + getPartOfSpeech(list) + "\n" + synonym.getSynonym();
                        strSynonym = new SpannableString(strSynonym);
                    } else {
                        strNoType = strNoType + ", " + synonym.getSynonym();
                    }
                }

                if (!strType.isEmpty()) {
                    // Drops the leading newline that the first typed entry added, so the text does
                    // not begin with a blank line.
                    strType = strType.replaceFirst("\n", "");
                }

                if (!strNoType.isEmpty()) {
                    // Turns the first separator into a newline, so the untyped synonyms start on
                    // their own line after the typed block: ", fast, rapid" becomes "\nfast,
                    // rapid".
                    strNoType = strNoType.replaceFirst(", ", "\n");
                }

                // listParts holds every label produced so far, so getBoldText receives the words
                // to bold; a null result falls back to plain text.
                if (SettingHelper.getBoldText(strType, listParts) != null) {
                    tvSynonym.setText(new SpannableString(SettingHelper.getBoldText(strType, listParts)),
                            TextView.BufferType.SPANNABLE);
                } else {
                    tvSynonym.setText(strType);
                }

                // The untyped synonyms are appended after the typed block, whichever of the two
                // setText branches ran.
                tvSynonym.append(strNoType);

                // Only a single leading space is removed before the cognate is shown; the cognate
                // group stays hidden when the string is empty.
                if (!strSynoCognate.isEmpty()) {
                    if (strSynoCognate.charAt(0) == ' ') {
                        strSynoCognate = strSynoCognate.replaceFirst(" ", "");
                    }
                    tvCognate.setText(strSynoCognate);
                    groupCognate.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Filled by getPartOfSpeech with full label names, each added once; nothing here clears it, so
     * labels from earlier runs stay in it.
     */
    private List<String> listParts = new ArrayList<>();

    /**
     * Maps each code to a label and joins the labels with ", ", adding each new one to listParts.
     * Codes not in the switch add nothing, so ["n","x","v"] gives "noun, verb". A null, empty or
     * all-unknown list gives "".
     */
    private String getPartOfSpeech(List<String> list) {
        String string = "";
        if (list != null && !list.isEmpty()) {
            for (String s : list) {
                switch (s) {
                    case "n":
                        if (!listParts.contains("noun")) {
                            listParts.add("noun");
                        }
                        string += ", noun";
                        break;
                    case "a":
                        if (!listParts.contains("adverb")) {
                            listParts.add("adverb");
                        }
                        string += ", adverb";
                        break;
                    case "conj":
                        if (!listParts.contains("conjunction")) {
                            listParts.add("conjunction");
                        }
                        string += ", conjunction";
                        break;
                    case "pron":
                        if (!listParts.contains("pronoun")) {
                            listParts.add("pronoun");
                        }
                        string += ", pronoun";
                        break;
                    case "ad":
                        if (!listParts.contains("adjective")) {
                            listParts.add("adjective");
                        }
                        string += ", adjective";
                        break;
                    case "v":
                        if (!listParts.contains("verb")) {
                            listParts.add("verb");
                        }
                        string += ", verb";
                        break;
                    case "interj":
                        if (!listParts.contains("interjection")) {
                            listParts.add("interjection");
                        }
                        string += ", interjection";
                        break;
                    case "pl":
                        if (!listParts.contains("plural")) {
                            listParts.add("plural");
                        }
                        string += ", plural";
                        break;
                    case "sing":
                        if (!listParts.contains("singular")) {
                            listParts.add("singular");
                        }
                        string += ", singular";
                        break;
                    case "prep":
                        if (!listParts.contains("preposition")) {
                            listParts.add("preposition");
                        }
                        string += ", preposition";
                        break;
                    default:
                        string += "";
                        break;
                }
            }

            if (!string.isEmpty()) {
                // Removes the ", " placed before the first label.
                string = string.replaceFirst(", ", "");
            }
        }
        return string;
    }
}
