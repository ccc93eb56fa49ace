/*
 * Builds the learn tab's rows in a background task and hands them to AdapterLearnParent.
 * onViewCreated starts LoadLearnTask with three video feed URLs; the task makes sure the
 * vocabulary and sentence databases are on the phone, downloads and parses each feed, reads the
 * headings and assembles the five rows. onPostExecute stores the full video lists and sets the
 * adapter. Child taps come back to onLearnChildClicked, which attaches the matching full list
 * before starting the screen, and onDestroy passes on to the adapter.
 */
package com.eltefen.englishurdu.learnenglish.appdict.bottom_nav;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterLearnParent;
import com.eltefen.englishurdu.learnenglish.appdict.db.DataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.learn.MoreHeading;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVidLectures;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVocabulary;
import com.eltefen.englishurdu.learnenglish.appdict.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The learn tab. Rows at fixed positions: video lectures 0, vocabulary 1, sentences 2, grammar
 * videos 3, tense videos 4. Video and vocabulary rows end with a "See more" tile. The header's
 * "More" opens the "more" phrases (MoreHeading).
 */
public class FragmentLearn extends Fragment implements AdapterLearnParent.ChildClickListener {
    /**
     * Caps the vocabulary and video rows: 8 videos give 5 tiles plus "See more", 6 in all.
     */
    private static final int ROW_ITEMS = 5;
    private Context context;
    private RecyclerView rvLearn;
    private AdapterLearnParent adapterLearnParent;
    /**
     * Full video lists, indexed by the "See more" code minus one: lectures, grammar, tenses.
     */
    private List<ArrayList<ModelVidLectures>> listVideos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here, before onViewCreated uses it for the layout manager and the background
        // task.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_learn, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvLearn = view.findViewById(R.id.rv_learn);
        rvLearn.setLayoutManager(new LinearLayoutManager(context));
        view.findViewById(R.id.tv_learn_more).setOnClickListener(v -> startActivity(new Intent(context, MoreHeading.class)));
        // The order of these URLs fixes the list indexes: lectures 0, grammar 1, tenses 2.
        new LoadLearnTask().execute(getString(R.string.url_lectures), getString(R.string.url_grammar_videos), getString(R.string.url_tenses));
    }

    @Override
    public void onLearnChildClicked(Intent intent, int position) {
        // -1 means the tapped child needs no video list.
        if (position != -1) {
            // For example, code 3 takes listVideos.get(2), the tense videos fetched from the third
            // URL.
            intent.putExtra(Constants.YOUTUBE_URLS, listVideos.get(position - 1));
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Still null if the view goes before the task reaches onPostExecute.
        if (adapterLearnParent != null)
            adapterLearnParent.onDestroy();
        super.onDestroy();
    }

    /**
     * The first ROW_ITEMS videos and a last "See more" tile. With no videos only that tile is
     * left, and row 0 then shows the adapter's "Unable to load" banner.
     */
    private List<Object> getVideoRow(List<ModelVidLectures> videos) {
        // min keeps subList in range; an empty list gives an empty prefix.
        List<Object> row = new ArrayList<>(videos.subList(0, Math.min(ROW_ITEMS, videos.size())));
        ModelVidLectures seeMore = new ModelVidLectures();
        seeMore.setVideoId("");
        row.add(seeMore);
        return row;
    }

    /**
     * Downloads one feed and parses it as a JSON array of videos; any exception, or a body Gson
     * reads as null (such as an empty one), yields an empty list, so the row keeps only its last
     * tile.
     */
    private ArrayList<ModelVidLectures> getVideos(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int lengthRead;
            // Reads the whole body into memory before decoding, so a multi-byte UTF-8 character
            // split across buffers decodes correctly.
            while ((lengthRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, lengthRead);
            }
            inputStream.close();
            connection.disconnect();
            ArrayList<ModelVidLectures> videos = new Gson().fromJson(outputStream.toString("UTF-8"),
                    new TypeToken<ArrayList<ModelVidLectures>>() {
                    }.getType());
            if (videos != null)
                return videos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private class LoadLearnTask extends AsyncTask<String, Void, List<Object>> {
        /**
         * Filled on the background thread and only handed to the fragment in onPostExecute, on the
         * main thread.
         */
        List<ArrayList<ModelVidLectures>> videos = new ArrayList<>();
        /**
         * Ignores the result; loading goes on right after the copy calls whatever they report.
         */
        DataSource.OnCopiedCallback callback = new DataSource.OnCopiedCallback() {
            @Override
            public void isCopied(boolean isCopied) {
            }
        };

        @Override
        protected List<Object> doInBackground(String... urls) {
            DictionaryLocalDataSource dataSource = DictionaryLocalDataSource.getInstance(context);
            // The database copies come before the heading reads below, which use them.
            if (!dataSource.checkVocabularyDB(context))
                dataSource.copyVocabularyDBToPhone(context, callback);
            if (!dataSource.checkSentenceDB(context))
                dataSource.copySentenceDBToPhone(context, callback);

            for (String url : urls) {
                videos.add(getVideos(url));
            }

            List<ModelVocabulary> headings = dataSource.loadVocabularyHeadings(context);
            // Same cut as the video rows: 12 headings give 5 plus a blank ModelVocabulary as the
            // last tile, 3 give 4.
            List<Object> vocabulary = new ArrayList<>(headings.subList(0, Math.min(ROW_ITEMS, headings.size())));
            vocabulary.add(new ModelVocabulary());

            List<Object> listParent = new ArrayList<>();
            listParent.add(getVideoRow(videos.get(0)));
            listParent.add(vocabulary);
            // The sentence row takes every heading and gets no extra tile.
            listParent.add(new ArrayList<Object>(dataSource.loadSentenceHeadings(context)));
            listParent.add(getVideoRow(videos.get(1)));
            listParent.add(getVideoRow(videos.get(2)));
            return listParent;
        }

        @Override
        protected void onPostExecute(List<Object> listParent) {
            super.onPostExecute(listParent);
            // Replaced only now, so listVideos stays empty until the adapter exists and children
            // can be tapped.
            listVideos = videos;
            adapterLearnParent = new AdapterLearnParent(getActivity(), context, listParent, FragmentLearn.this);
            rvLearn.setAdapter(adapterLearnParent);
        }
    }
}
