/*
 * Shows a list of Text entries as rows from row_dictionary, each displaying the entry's searched
 * text. Taps and long presses on that text are passed to an OnItemCLickListener as adapter
 * positions. The list can be swapped through setDictionaryData, and a null list yields zero rows.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.OnItemCLickListener;

import java.util.List;

public class AdapterDictionary extends RecyclerView.Adapter<AdapterDictionary.DictionaryViewHolder> {

    private List<Text> dictionaryList;
    private Context context;
    private OnItemCLickListener onItemCLickListener;

    public AdapterDictionary(Context context, List<Text> dictionaryList) {
        this.context = context;
        this.dictionaryList = dictionaryList;
    }

    /**
     * Replaces only the reference and sends no change notification, so rows show the new data once
     * the RecyclerView next rebinds or the caller notifies it.
     */
    public void setDictionaryData(List<Text> dictionaryList) {
        this.dictionaryList = dictionaryList;
    }

    public OnItemCLickListener getOnItemCLickListener() {
        return onItemCLickListener;
    }

    public void setOnItemCLickListener(OnItemCLickListener onItemCLickListener) {
        this.onItemCLickListener = onItemCLickListener;
    }

    @Override
    public AdapterDictionary.DictionaryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout params are resolved against it.
        View rowView = LayoutInflater.from(context).inflate(R.layout.row_dictionary, viewGroup, false);

        DictionaryViewHolder viewHolder = new DictionaryViewHolder(context, rowView);
        setupClickAbleViews(rowView, viewHolder);
        return viewHolder;
    }

    private void setupClickAbleViews(View rowView, final DictionaryViewHolder viewHolder) {
        // Listeners are attached once per holder here rather than in onBindViewHolder.
        // getAdapterPosition is read on each event, so a recycled holder reports its current row.
        viewHolder.txtWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so setOnItemCLickListener must run
                // before the first tap.
                onItemCLickListener.onItemClick(viewHolder.getAdapterPosition());
            }
        });

        viewHolder.txtWord.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onItemCLickListener.onItemLongClick(viewHolder.getAdapterPosition());
                // Returning false leaves the long press unconsumed, so the framework still
                // delivers onClick, and with it onItemClick, when the finger lifts.
                return false;
            }
        });
    }

    @Override
    public void onBindViewHolder(DictionaryViewHolder viewHolder, int i) {

        Text dict = dictionaryList.get(i);
        viewHolder.bindView(dict);
    }

    @Override
    public int getItemCount() {
        return null != dictionaryList ? dictionaryList.size() : 0;
    }

    static class DictionaryViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        TextView txtWord;

        DictionaryViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            initView(itemView);
        }

        private void initView(View itemView) {
            txtWord = (TextView) itemView.findViewById(R.id.tv_rowdictionary_word);
        }

        void bindView(Text dictionary) {
            txtWord.setText(dictionary.getSearchedText());
        }
    }
}
