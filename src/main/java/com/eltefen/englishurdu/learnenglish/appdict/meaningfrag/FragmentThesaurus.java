/*
 * Shows thesaurus entries for a word in a RecyclerView, provided an offline thesaurus model folder
 * exists in the app's external files directory. If the folder is missing, onViewCreated hides the
 * list and shows a download prompt. That prompt opens ActivityDownload for a result, and
 * onActivityResult checks the folder again before loading. TaskThesaurus reads the entries from
 * DictionaryLocalDataSource off the main thread and gives them, along with the word, to
 * AdapterThesaurus. setWord must be called before the view is created.
 */
package com.eltefen.englishurdu.learnenglish.appdict.meaningfrag;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterThesaurus;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelThesaurus;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityDownload;

import java.io.File;
import java.util.List;

public class FragmentThesaurus extends Fragment {
    private Context context;
    private String word;

    private RecyclerView rvThesaurus;

    private TextView tvModel;
    private TextView tvModelDownload;

    /**
     * Matched in onActivityResult; a fragment's startActivityForResult delivers the result back to
     * this fragment.
     */
    private final int DOWNLOAD_CODE = 1132;
    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thesaurus, container, false);
        rvThesaurus = view.findViewById(R.id.rvThesaurus);
        // The list is laid out vertically, does not take focus and does not take part in nested
        // scrolling.
        rvThesaurus.setLayoutManager(new LinearLayoutManager(context));
        rvThesaurus.setHasFixedSize(true);
        rvThesaurus.setFocusable(false);
        rvThesaurus.setNestedScrollingEnabled(false);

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
        // Presence is judged only by whether this path exists.
        File offlineModel = new File(requireActivity().getExternalFilesDir(null), ".offline_models/thesaurus");
        if (offlineModel.exists()) {
            new TaskThesaurus().execute();
        } else {
            rvThesaurus.setVisibility(View.GONE);
            tvModel.setVisibility(View.VISIBLE);
            tvModelDownload.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not examined; the list is shown and reloaded whenever the model folder now
        // exists.
        if (requestCode == DOWNLOAD_CODE) {
            File offlineModel = new File(requireActivity().getExternalFilesDir(null), ".offline_models/thesaurus");
            if (offlineModel.exists()) {
                // The list is made visible again, since onViewCreated hid it when the model was
                // missing.
                rvThesaurus.setVisibility(View.VISIBLE);
                tvModel.setVisibility(View.GONE);
                tvModelDownload.setVisibility(View.GONE);
                new TaskThesaurus().execute();
            }
        }
    }

    public class TaskThesaurus extends AsyncTask<Void, Void, List<ModelThesaurus>> {

        @Override
        protected List<ModelThesaurus> doInBackground(Void... voids) {
            // A null word or context returns null, which onPostExecute treats as no data.
            if (word != null && context != null) {
                return DictionaryLocalDataSource.getInstance(context).getThesaurus(context, word);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ModelThesaurus> modelThesaurus) {
            super.onPostExecute(modelThesaurus);
            // With no entries, the list is hidden and a short toast is shown instead of an empty
            // view.
            if (modelThesaurus == null || modelThesaurus.isEmpty()) {
                rvThesaurus.setVisibility(View.GONE);
                Toast.makeText(context, "No data for word/phrase", Toast.LENGTH_SHORT).show();
            } else {
                // A new adapter is created for each load, so a reload after a download replaces
                // the earlier entries.
                AdapterThesaurus adapterThesaurus = new AdapterThesaurus(context, modelThesaurus, word);
                rvThesaurus.setAdapter(adapterThesaurus);
            }
        }
    }
}
