/*
 * Shows the antonyms of one word, but only after an offline model directory named
 * ".offline_models/antonyms" exists in the app's external files directory. If the directory is
 * missing, a prompt and a download link replace the antonym text. The link opens ActivityDownload,
 * and the directory is checked again when that activity returns. The word must be supplied through
 * setWord before the background lookup runs; the lookup reads the local data source, and the
 * antonyms it finds are listed one per line.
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelAntonym;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityDownload;
import com.eltefen.englishurdu.learnenglish.appdict.utils.SettingHelper;

import java.io.File;
import java.util.List;

public class FragmentAntonym extends Fragment {
    private TextView tvAntonym;
    private TextView tvModel;
    private TextView tvModelDownload;
    private String word;
    private Context context;
    /**
     * Request code that ties the result from ActivityDownload back to this fragment in
     * onActivityResult.
     */
    private final int DOWNLOAD_CODE=1132;

    public FragmentAntonym() {
        // Required empty public constructor
    }

    /**
     * Must be called before the lookup task runs; with a null word, the task reports no data.
     */
    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here and used by the views, the download intent and the background query.
        context=getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_antonym, container, false);
        tvAntonym=v.findViewById(R.id.tvAntonym);
        tvModel=v.findViewById(R.id.tvModel);
        tvModel.setCompoundDrawablesWithIntrinsicBounds(null,null,null, AppCompatResources.getDrawable(context,R.drawable.ic_model_new));
        tvModelDownload=v.findViewById(R.id.tvModelDownload);
        tvModelDownload.setCompoundDrawablesWithIntrinsicBounds(null,null, AppCompatResources.getDrawable(context,R.drawable.ic_next_new),null);
        tvModelDownload.setOnClickListener(view -> {
            startActivityForResult(new Intent(context, ActivityDownload.class),DOWNLOAD_CODE);
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The directory's existence is the only signal that the model is installed; the lookup is
        // started only when it exists.
        if(new File(requireActivity().getExternalFilesDir(null), ".offline_models/antonyms").exists()){
            new TaskAntonym().execute();
        }else {
            tvAntonym.setVisibility(View.GONE);
            tvModel.setVisibility(View.VISIBLE);
            tvModelDownload.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            if(requestCode==DOWNLOAD_CODE) {
                // The result code is not examined. Only the directory's presence after returning
                // decides whether the antonym view is shown and the lookup runs.
                if( new File(requireActivity().getExternalFilesDir(null), ".offline_models/antonyms").exists()){
                    tvAntonym.setVisibility(View.VISIBLE);
                    tvModel.setVisibility(View.GONE);
                    tvModelDownload.setVisibility(View.GONE);
                    new TaskAntonym().execute();
                }
        }
    }

    /**
     * Queries the data source off the main thread and fills tvAntonym on the main thread.
     */
    public class TaskAntonym extends AsyncTask<Void,Void,List<ModelAntonym>> {
        @Override
        protected List<ModelAntonym> doInBackground(Void... voids) {
            if (word != null) {
                // A null word skips the query, and the null return falls through to the "no data"
                // message.
                return DictionaryLocalDataSource.getInstance(context).getAntonym(context, word);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ModelAntonym> modelAntonyms) {
            super.onPostExecute(modelAntonyms);
            if (modelAntonyms != null && !modelAntonyms.isEmpty()) {
                // Concatenates each antonym followed by a newline, so ["big","large"] becomes
                // "big\nlarge\n".
                String antonymText="";
                for (ModelAntonym m:modelAntonyms){
                    antonymText += m.getAntonym()+ "\n";
                }
                // The word plus a trailing space is the pattern to highlight. If the helper
                // returns null, the plain joined text is shown instead.
                if(SettingHelper.getHighlightedText(antonymText,word+" ")!=null){
                    tvAntonym.setText(SettingHelper.getHighlightedText(antonymText,word+" "));
                }else{
                    tvAntonym.setText(antonymText);
                }
            } else {
                tvAntonym.setText("No data for word/phrase");
            }
        }
    }
}
