/*
 * Lists vocabulary entries with an English title, an Urdu meaning, a speak button and a bookmark
 * toggle stored through a TextDao. Each bind starts a BookmarkExists background task that looks up
 * the trimmed title with a type: "sentence" if the title contains a space, otherwise "word". When
 * the lookup finishes, it sets the bookmark button's activated and pressed state on the main
 * thread. A bookmark tap first cancels that pending lookup and flips the button at once, then
 * inserts or deletes a Text row in a background task. A speak tap sends the row's English and Urdu
 * pair to the OnItemCLickListener.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseText;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.db.TextDao;
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.OnItemCLickListener;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVocabulary;
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord;
import com.eltefen.englishurdu.learnenglish.appdict.utils.SettingHelper;

import java.util.List;

public class AdapterVocabularyData extends RecyclerView.Adapter<AdapterVocabularyData.LearningViewHolder> {
    private List<ModelVocabulary> listVocabulary;
    private Context context;
    private OnItemCLickListener onItemCLickListener;
    /**
     * Static, so the nested AsyncTasks can reach it. Every new adapter overwrites it, so all
     * instances use the most recently built adapter's DAO.
     */
    private static TextDao db;

    public AdapterVocabularyData(Context context, List<ModelVocabulary> listVocabulary) {
        this.context = context;
        this.listVocabulary = listVocabulary;
        db = AppDatabaseText.Companion.getInstance(context).textDao();
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller must
     * trigger a refresh.
     */
    public void setDictionaryData(List<ModelVocabulary> books) {
        this.listVocabulary = books;
    }

    public OnItemCLickListener getOnItemCLickListener() {
        return onItemCLickListener;
    }

    public void setOnItemCLickListener(OnItemCLickListener onItemCLickListener) {
        this.onItemCLickListener = onItemCLickListener;
    }


    @Override
    public LearningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_vocabulary_data, parent, false);
        LearningViewHolder viewholder = new LearningViewHolder(context, view);
        setupClickAbleViews(viewholder);
        return viewholder;
    }

    private void setupClickAbleViews(final LearningViewHolder viewHolder) {

        viewHolder.imgSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the word pair from the item at the holder's adapter position at tap time.
                // The listener must already be set, and 0 is passed as the first argument.
                UrduDictionaryWord urduDictionaryWord = new UrduDictionaryWord(listVocabulary.get(viewHolder.getAdapterPosition()).getTitleEng(),
                        listVocabulary.get(viewHolder.getAdapterPosition()).getTitleUr());
                onItemCLickListener.onProcessClick(0, urduDictionaryWord);
            }
        });

        viewHolder.imgBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //saving into database
                Text text = new Text();
                // Trimmed here exactly as in bindView, so the saved searchedText matches the key
                // the lookup later queries.
                String englishTitle = listVocabulary.get(viewHolder.getAdapterPosition()).getTitleEng().trim();
                text.setSearchedText(englishTitle);
                text.setMeaning(listVocabulary.get(viewHolder.getAdapterPosition()).getTitleUr());
                // A lookup still pending must not undo this tap.
                if (viewHolder.lookup != null) viewHolder.lookup.cancel(false);

                    // The button's activated state decides between save and delete. Flipping it
                    // before the background task starts shows the tap at once.
                    if (!viewHolder.imgBookmark.isActivated()) {
                        viewHolder.imgBookmark.setActivated(true);
                        viewHolder.imgBookmark.setPressed(true);
                        text.setSource("en");
                        text.setTarget("ur");
                        // Uses the same rule as bindView so a later lookup finds this row: "good
                        // morning" gives "sentence" and "apple" gives "word".
                        text.setType((englishTitle.contains(" ")) ? "sentence" : "word");
                        new BookmarkSave().execute(text);
                    }
                    else {
                        viewHolder.imgBookmark.setActivated(false);
                        viewHolder.imgBookmark.setPressed(false);
                        // The delete task reads only searchedText and meaning, so source, target
                        // and type are left unset on this path.
                        new BookmarkDelete().execute(text);
                    }
            }
        });
    }

    @Override
    public void onBindViewHolder(LearningViewHolder holder, int position) {
        // Unlike the click handlers, this reads the item through the position argument.
        holder.bindView(listVocabulary.get(position));
    }

    @Override
    public int getItemCount() {
        return listVocabulary != null ? listVocabulary.size() : 0;
    }

    static class LearningViewHolder extends RecyclerView.ViewHolder {
        Context context;
        private AppCompatImageView imgSpeak;
        private TextView tvSentence;
        private AppCompatImageView imgBookmark;
        private TextView tvMeaning;
        /**
         * The holder's pending bookmark lookup, kept so a rebind or a bookmark tap can cancel it.
         */
        private BookmarkExists lookup;

        LearningViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            initView(itemView);
        }

        private void initView(View view) {
            imgSpeak = (AppCompatImageView) view.findViewById(R.id.img_vocabulary_data_speak);
            imgSpeak.setImageDrawable(SettingHelper.getSelector(AppCompatResources.getDrawable(context, R.drawable.ic_meaning_speak_sel), AppCompatResources.getDrawable(context, R.drawable.ic_meaning_speak_unsel)));
            tvSentence = (TextView) view.findViewById(R.id.tv_vocabulary_data_sen);
            imgBookmark = (AppCompatImageView) view.findViewById(R.id.img_vocabulary_data_bookmark);
            imgBookmark.setImageDrawable(SettingHelper.getSelector(AppCompatResources.getDrawable(context, R.drawable.ic_fav_fill_new), AppCompatResources.getDrawable(context, R.drawable.ic_meaning_bookmark_unsel)));
            tvMeaning = (TextView) view.findViewById(R.id.tv_vocabulary_data_mea);
        }

        void bindView(ModelVocabulary item) {

            // Trimmed before the lookup so it matches the key used when bookmarking.
            String englishTitle = item.getTitleEng().trim();
            // Every bind starts a background lookup that sets the bookmark button when it
            // completes; the holder's earlier lookup, if still pending, is cancelled first.
            if (lookup != null) lookup.cancel(false);
            lookup = new BookmarkExists(englishTitle,(englishTitle.contains(" ")) ? "sentence" : "word");
            lookup.execute();
            tvSentence.setText(item.getTitleEng());
            tvMeaning.setText(item.getTitleUr());
        }

        /**
         * An inner class of the holder, so its result writes straight to that holder's
         * imgBookmark.
         */
        private class BookmarkExists extends AsyncTask<Void, Void, Text> {

            private String word = "", type = "";

            public BookmarkExists(String word, String type) {
                this.word = word;
                this.type = type;
            }

            @Override
            protected Text doInBackground(Void... object) {
                // Runs off the main thread. A null result means no Text row exists for this word
                // and type.
                return db.getWord(word, type);
            }

            @Override
            protected void onPostExecute(Text fav) {
                super.onPostExecute(fav);
                // No stored row clears the toggle. Any stored row sets it, and pressed mirrors
                // activated in both branches.
                if (fav == null) {
                    imgBookmark.setActivated(false);
                    imgBookmark.setPressed(false);
                } else {
                    imgBookmark.setActivated(true);
                    imgBookmark.setPressed(true);
                }

            }
        }
    }


    /**
     * Inserts the Text on a background thread. It returns nothing and does not touch the UI, which
     * the tap already updated.
     */
    private class BookmarkSave extends AsyncTask<Text, Void, Void> {

        @Override
        protected Void doInBackground(Text... param) {
            db.insertBookmark(param[0]);
            return null;
        }
    }


    private class BookmarkDelete extends AsyncTask<Text, Void, Void> {

        @Override
        protected Void doInBackground(Text... param) {
            // Matches the row to delete by searched text and meaning. The type is not part of the
            // match.
            db.deleteWord(param[0].getSearchedText(),param[0].getMeaning());
            return null;
        }
    }

}
