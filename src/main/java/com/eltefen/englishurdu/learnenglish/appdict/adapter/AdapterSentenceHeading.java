/*
 * Shows the English title of each ModelSentences in its own row and reports taps through the
 * ListenerSentenceHeading interface declared here. One click listener is attached per holder when
 * it is created. That listener looks up the holder's adapter position at tap time, so after
 * recycling it reports the row now shown. The list can be replaced with setListHeadings, and a
 * listener must be set before any tap because it is called without a check.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelSentences;

import java.util.List;

public class AdapterSentenceHeading extends RecyclerView.Adapter<AdapterSentenceHeading.VHSentenceHeading>
{
    /**
     * A null list makes getItemCount return zero.
     */
    private List<ModelSentences> listHeadings;
    private Context context;
    private ListenerSentenceHeading onItemCLickListener;

    public AdapterSentenceHeading(Context context, List<ModelSentences> listHeadings)
    {
        this.listHeadings = listHeadings;
        this.context = context;
    }

    @NonNull
    @Override
    public VHSentenceHeading onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.row_sentence_heading, parent, false);
        VHSentenceHeading viewHolder = new VHSentenceHeading(view);
        setupClickAbleViews(view, viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull VHSentenceHeading holder, int position)
    {
        // Only the English title is displayed; the other fields of ModelSentences are not used by
        // this adapter.
        holder.bindView(listHeadings.get(position).getTitleEn());
    }

    @Override
    public int getItemCount()
    {
        return listHeadings == null ? 0 : listHeadings.size();
    }

    public void setListHeadings(List<ModelSentences> listHeadings)
    {
        // Replaces the reference only, so the caller must notify the adapter to redraw with the
        // new list.
        this.listHeadings = listHeadings;
    }

    public ListenerSentenceHeading getOnItemCLickListener()
    {
        return onItemCLickListener;
    }

    public void setOnItemCLickListener(ListenerSentenceHeading onItemCLickListener)
    {
        this.onItemCLickListener = onItemCLickListener;
    }

    private void setupClickAbleViews(View v, VHSentenceHeading viewHolder)
    {
        viewHolder.tvSentenceCategory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the position and that row's English title, for example 0 and the first
                // entry's getTitleEn() for a tap on the top row.
                onItemCLickListener.onItemClick(viewHolder.getAdapterPosition(), listHeadings.get(viewHolder.getAdapterPosition()).getTitleEn());
            }
        });

    }

    public class VHSentenceHeading extends RecyclerView.ViewHolder
    {
        private TextView tvSentenceCategory;

        public VHSentenceHeading(@NonNull View itemView)
        {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView)
        {
            tvSentenceCategory = itemView.findViewById(R.id.tv_sentence_heading_heading);
        }

        void bindView(String strHeading)
        {
            tvSentenceCategory.setText(strHeading);
        }
    }

    /**
     * Callback receiving the tapped row's position and its English title.
     */
    public interface ListenerSentenceHeading
    {
        void onItemClick(int position, String strClicked);
    }
}
