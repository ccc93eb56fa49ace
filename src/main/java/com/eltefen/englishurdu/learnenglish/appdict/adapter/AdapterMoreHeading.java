/*
 * Shows a list of heading strings with one TextView per row and reports taps through the
 * ListenerSentenceHeading interface declared here. The click listener is attached once per holder
 * when it is created. It reads the holder's adapter position at tap time, so it reports the
 * heading of whatever row the recycled holder now shows. A listener must be set with
 * setOnItemCLickListener before rows are tapped, since the tap calls it without a check.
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

import java.util.List;

public class AdapterMoreHeading extends RecyclerView.Adapter<AdapterMoreHeading.VHMoreHeading>
{
    /**
     * A null list counts as empty in getItemCount.
     */
    private List<String> listHeadings;
    private Context context;
    private ListenerSentenceHeading onItemCLickListener;

    public AdapterMoreHeading(Context context, List<String> listHeadings)
    {
        this.listHeadings = listHeadings;
        this.context = context;
    }

    @NonNull
    @Override
    public VHMoreHeading onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.row_sentence_heading, parent, false);
        VHMoreHeading viewHolder = new VHMoreHeading(view);
        // The row view is passed but unused; the listener goes on the heading TextView, so only
        // taps on that text are reported.
        setupClickAbleViews(view, viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull VHMoreHeading holder, int position)
    {
        holder.bindView(listHeadings.get(position));
    }

    @Override
    public int getItemCount()
    {
        return listHeadings == null ? 0 : listHeadings.size();
    }

    public ListenerSentenceHeading getOnItemCLickListener()
    {
        return onItemCLickListener;
    }

    public void setOnItemCLickListener(ListenerSentenceHeading onItemCLickListener)
    {
        this.onItemCLickListener = onItemCLickListener;
    }

    private void setupClickAbleViews(View v, VHMoreHeading viewHolder)
    {
        viewHolder.tvSentenceCategory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both the position and the heading at that position are sent; for example, a tap
                // on the third row sends 2 and listHeadings.get(2).
                onItemCLickListener.onItemClick(viewHolder.getAdapterPosition(), listHeadings.get(viewHolder.getAdapterPosition()));
            }
        });

    }

    public class VHMoreHeading extends RecyclerView.ViewHolder
    {
        private TextView tvSentenceCategory;

        public VHMoreHeading(@NonNull View itemView)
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
     * Callback receiving the tapped row's adapter position and its heading text.
     */
    public interface ListenerSentenceHeading
    {
        void onItemClick(int position, String strClicked);
    }
}
