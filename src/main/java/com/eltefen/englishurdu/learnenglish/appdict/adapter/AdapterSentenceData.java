/*
 * Lists ModelSentences as rows of English text and Urdu text, each with a speak icon and a
 * bookmark icon. Binding a row queues a background query in the shared TextDao for the trimmed
 * English text and its word-or-sentence type, and the result sets the bookmark icon when it
 * returns. A bookmark tap flips the icon immediately and queues an insert or a delete on the same
 * DAO. The speak tap goes to an OnItemCLickListener that must be set before use. The list can be
 * swapped through setListData.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseText;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.db.TextDao;
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.OnItemCLickListener;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelSentences;
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord;
import com.eltefen.englishurdu.learnenglish.appdict.utils.SettingHelper;

import java.util.List;

public class AdapterSentenceData extends RecyclerView.Adapter<AdapterSentenceData.VHSentenceData>
{
    /**
     * Read by adapter position at bind and tap time; a null list yields zero rows.
     */
    private List<ModelSentences> listData;
    private Context context;
    /**
     * One DAO reference is shared by every instance because the field is static, and each new
     * adapter reassigns it.
     */
    private static TextDao db;
    private OnItemCLickListener onItemCLickListener;

    public AdapterSentenceData(Context context, List<ModelSentences> listData)
    {
        this.context = context;
        this.listData = listData;
        db = AppDatabaseText.Companion.getInstance(context).textDao();
    }

    @NonNull
    @Override
    public VHSentenceData onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.row_sentence_data, parent, false);
        VHSentenceData viewHolder = new VHSentenceData(view);
        setupClickAbleViews(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull VHSentenceData holder, int position)
    {
        holder.bindView(listData.get(position));
    }

    @Override
    public int getItemCount()
    {
        return listData == null ? 0 : listData.size();
    }

    public List<ModelSentences> getListData()
    {
        return listData;
    }

    public void setListData(List<ModelSentences> listData)
    {
        // Only the reference is replaced; the caller must notify the adapter for the RecyclerView
        // to redraw with the new list.
        this.listData = listData;
    }

    public OnItemCLickListener getOnItemCLickListener()
    {
        return onItemCLickListener;
    }

    public void setOnItemCLickListener(OnItemCLickListener onItemCLickListener)
    {
        this.onItemCLickListener = onItemCLickListener;
    }

    private void setupClickAbleViews(VHSentenceData viewHolder)
    {
        viewHolder.imgSpeak.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the English and Urdu titles as an UrduDictionaryWord, with 0 as the first
                // argument to onProcessClick.
                UrduDictionaryWord model = new UrduDictionaryWord(listData.get(viewHolder.getAdapterPosition()).getTitleEn(), listData.get(viewHolder.getAdapterPosition()).getTitleUr());
                onItemCLickListener.onProcessClick(0, model);
            }
        });

        viewHolder.imgBookmark.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Text word = new Text();
                // The English title is trimmed so the stored text matches the trimmed text that
                // bindView looks up.
                word.setSearchedText(listData.get(viewHolder.getAdapterPosition()).getTitleEn().trim());
                word.setMeaning(listData.get(viewHolder.getAdapterPosition()).getTitleUr());
                // A lookup still pending must not undo this tap.
                if (viewHolder.lookup != null) viewHolder.lookup.cancel(false);
                // An inactive icon means save and an active one means delete; the state is flipped
                // before the task is queued, so a second tap reverses the first.
                if (!viewHolder.imgBookmark.isActivated())
                {
                    viewHolder.imgBookmark.setActivated(true);
                    viewHolder.imgBookmark.setPressed(true);

                    word.setSource("en");
                    word.setTarget("ur");

                    // A space in the trimmed text makes it a sentence, for example "thank you",
                    // and otherwise a word, for example "thanks"; this matches the type bindView
                    // passes to its lookup.
                    if (word.getSearchedText().contains(" "))
                        word.setType("sentence");
                    else
                        word.setType("word");

                    // Tasks on AsyncTask's default executor run serially in submission order, so
                    // saves and deletes from repeated taps apply in tap order.
                    new BookmarkSave().execute(word);
                }
                else
                {
                    viewHolder.imgBookmark.setActivated(false);
                    viewHolder.imgBookmark.setPressed(false);

                    new BookmarkDelete().execute(word);
                }
            }
        });
    }

    public class VHSentenceData extends RecyclerView.ViewHolder
    {
        private AppCompatImageView imgSpeak;
        private TextView tvSentence;
        private TextView tvMeaning;
        private AppCompatImageView imgBookmark;
        /**
         * The holder's latest pending lookup, which a rebind or a bookmark tap cancels so a stale
         * result cannot set the icon.
         */
        private BookmarkExists lookup;

        public VHSentenceData(@NonNull View itemView)
        {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView)
        {
            imgSpeak = itemView.findViewById(R.id.img_sentence_data_speak);
            imgSpeak.setImageDrawable(SettingHelper.getSelector(AppCompatResources.getDrawable(context, R.drawable.ic_meaning_speak_sel),
                    AppCompatResources.getDrawable(context, R.drawable.ic_meaning_speak_unsel)));
            tvSentence = itemView.findViewById(R.id.tv_sentence_data_sen);
            imgBookmark = itemView.findViewById(R.id.img_sentence_data_bookmark);
            imgBookmark.setImageDrawable(SettingHelper.getSelector(AppCompatResources.getDrawable(context, R.drawable.ic_fav_fill_new),
                    AppCompatResources.getDrawable(context, R.drawable.ic_meaning_bookmark_unsel)));
            tvMeaning = itemView.findViewById(R.id.tv_sentence_data_mea);

        }

        void bindView(ModelSentences objData)
        {
            String word = objData.getTitleEn().trim();
            // The lookup runs in the background. Its result sets the icon state later, on the main
            // thread; the holder's earlier lookup, if still pending, is cancelled first.
            if (lookup != null) lookup.cancel(false);
            // The type chosen here must match the one the save path stores, or the lookup would
            // not find the saved entry.
            lookup = new BookmarkExists(word, word.contains(" ") ? "sentence" : "word");
            lookup.execute();
            tvSentence.setText(objData.getTitleEn());
            tvMeaning.setText(objData.getTitleUr());

            tvSentence.setText(objData.getTitleEn());
            tvMeaning.setText(objData.getTitleUr());
        }

        private class BookmarkExists extends AsyncTask<Void, Void, Text>
        {
            private String word = "";
            private String type = "";

            public BookmarkExists(String word, String type)
            {
                this.word = word;
                this.type = type;
            }

            @Override
            protected Text doInBackground(Void... voids)
            {
                // Called on a background thread and returns null when no matching entry exists.
                return db.getWord(word, type);
            }

            @Override
            protected void onPostExecute(Text objDictionary)
            {
                super.onPostExecute(objDictionary);

                // Skipped by AsyncTask once cancel(false) has been called, so a superseded lookup
                // leaves the icon alone.
                if (objDictionary == null)
                {
                    imgBookmark.setActivated(false);
                    imgBookmark.setPressed(false);
                }
                else
                {
                    imgBookmark.setActivated(true);
                    imgBookmark.setPressed(true);
                }
            }
        }

    }

    private class BookmarkSave extends AsyncTask<Text, Void, Void>
    {
        @Override
        protected Void doInBackground(Text... objDictionary)
        {
            db.insertBookmark(objDictionary[0]);
            return null;
        }
    }

    private class BookmarkDelete extends AsyncTask<Text, Void, Void>
    {
        @Override
        protected Void doInBackground(Text... objDictionary)
        {
            // Only the trimmed English text and the Urdu title are passed to the delete.
            db.deleteWord(objDictionary[0].getSearchedText(), objDictionary[0].getMeaning());
            return null;
        }
    }
}
