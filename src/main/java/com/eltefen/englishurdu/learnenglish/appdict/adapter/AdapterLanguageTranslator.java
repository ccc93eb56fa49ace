/*
 * Lists language names from row_language and highlights one selected row in light gray while the
 * others stay white. The selection starts at the index given to the constructor. A tap reports the
 * position to an AdapterDictionaryListener, stores it as the new selection and redraws every row
 * so the highlight moves.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;

import java.util.List;

public class AdapterLanguageTranslator extends RecyclerView.Adapter<AdapterLanguageTranslator.VHLanguage> {

    private List<String> listLanguages;
    private Context context;
    private AdapterDictionaryListener onItemCLickListener;
    /**
     * Position of the highlighted row; VHLanguage, a non-static inner class, reads it directly in
     * bindView.
     */
    private int selectedIndex;

    public AdapterLanguageTranslator(Context context, List<String> listLanguages, int selectedPos) {
        this.context = context;
        this.listLanguages = listLanguages;
        this.selectedIndex = selectedPos;
    }

    public AdapterDictionaryListener getOnItemCLickListener() {
        return onItemCLickListener;
    }

    public void setOnItemCLickListener(AdapterDictionaryListener onItemCLickListener) {
        this.onItemCLickListener = onItemCLickListener;
    }

    @Override
    public VHLanguage onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.row_language, viewGroup, false);

        VHLanguage viewHolder = new VHLanguage(rowView, context);
        setupClickAbleViews(rowView, viewHolder);
        return viewHolder;
    }

    private void setupClickAbleViews(View rowView, final VHLanguage viewHolder) {
        viewHolder.tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set before the first tap because it is called without a
                // null check; it runs before selectedIndex changes.
                onItemCLickListener.onItemClick(viewHolder.getAdapterPosition());
                selectedIndex = viewHolder.getAdapterPosition();
                // The direct background change shows the highlight at once; notifyDataSetChanged
                // then rebinds all rows. For example, with row 2 selected, tapping row 5 sets
                // selectedIndex to 5, and the rebind turns row 5 gray and row 2 white.
                viewHolder.tvLanguage.setBackgroundColor(Color.parseColor("#E0E0E0"));
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(VHLanguage viewHolder, int i) {

        String lang = listLanguages.get(i);
        viewHolder.bindView(lang, i);
    }

    @Override
    public int getItemCount() {
        return null != listLanguages ? listLanguages.size() : 0;
    }

    public class VHLanguage extends RecyclerView.ViewHolder {

        private Context context;
        private TextView tvLanguage;

        VHLanguage(View itemView, Context context) {
            super(itemView);
            this.context = context;
            initView(itemView);
        }

        private void initView(View itemView) {
            tvLanguage = (TextView) itemView.findViewById(R.id.tv_rowlanguage_lang);
        }

        void bindView(String language, int position) {
            // Both branches set a color because a recycled holder may still carry the gray of a
            // previously selected row.
            if (selectedIndex == position) {
                tvLanguage.setBackgroundColor(Color.parseColor("#E0E0E0"));
            } else {
                tvLanguage.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            tvLanguage.setText(language);
        }
    }

    public interface AdapterDictionaryListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
