/*
 * Shows vocabulary category headings, each a title whose background drawable is picked by the
 * row's position from the vocab_drawables resource array. The click listener is attached once per
 * holder. On a tap it sends the row's trimmed English title and its current adapter position to
 * the registered listener.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVocabulary;

import java.util.List;

public class AdapterVocabularyHeading extends RecyclerView.Adapter<AdapterVocabularyHeading.VHVocabularyHeading> {

    private List<ModelVocabulary> listVocabularyHeading;
    private Context context;
    private ListenerVocabularyHeading onItemCLickListener;
    /**
     * Read once in the constructor. Entry i supplies the background for row i.
     */
    TypedArray vocabDrawable;
    /**
     * Default returned by getResourceId when the array holds no resource at a row's index.
     */
    int vocabDefault = 29;

    public AdapterVocabularyHeading(Context context, List<ModelVocabulary> listVocabularyHeading) {
        this.context = context;
        this.listVocabularyHeading = listVocabularyHeading;
        vocabDrawable = context.getResources().obtainTypedArray(R.array.vocab_drawables);

    }

    @Override
    public VHVocabularyHeading onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_vocabulary_heading, parent, false);
        VHVocabularyHeading viewHolder = new VHVocabularyHeading(view);
        setupClickableViews(viewHolder);
        return viewHolder;
    }

    private void setupClickableViews(final VHVocabularyHeading viewHolder) {

        viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelVocabulary o = listVocabularyHeading.get(viewHolder.getAdapterPosition());
                // The listener must be set before the first tap. Both the item and the position
                // are read at tap time.
                onItemCLickListener.onItemClick(o.getTitleEng().trim(), viewHolder.getAdapterPosition());
            }
        });
    }

    public interface ListenerVocabularyHeading {
        void onItemClick(String string, int pos);
    }

    public ListenerVocabularyHeading getOnItemCLickListener() {
        return onItemCLickListener;
    }

    public void setOnItemCLickListener(ListenerVocabularyHeading onItemCLickListener) {
        this.onItemCLickListener = onItemCLickListener;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller must refresh
     * it.
     */
    public void setHeaderData(List<ModelVocabulary> listVocabularyHeadingInstance) {
        this.listVocabularyHeading = listVocabularyHeadingInstance;
    }

    @Override
    public void onBindViewHolder(VHVocabularyHeading holder, int position) {
        // Row position indexes both the list and the drawable array: row 0 takes the first
        // drawable and row 3 the fourth.
        holder.bindView(listVocabularyHeading.get(holder.getAdapterPosition()),
                vocabDrawable.getResourceId(holder.getAdapterPosition(), vocabDefault));
    }

    @Override
    public int getItemCount() {
        return listVocabularyHeading != null ? listVocabularyHeading.size() : 0;
    }

    static class VHVocabularyHeading extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        VHVocabularyHeading(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tvVocabularyHeading);
        }

        /**
         * The object is cast to ModelVocabulary, so callers must pass one. image is a drawable
         * resource id used as the title's background.
         */
        void bindView(Object object, int image) {
            ModelVocabulary item = (ModelVocabulary) object;
            tvTitle.setText(item.getTitleEng());
            tvTitle.setBackgroundResource(image);

        }
    }

}
