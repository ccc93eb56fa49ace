/*
 * Lists thesaurus entries as numbered definitions, each followed by an optional example with a
 * coloured "Example: " label. The first row also shows a title view, which is hidden for every
 * later row. Each row's text is rebuilt on every bind: the definition is set as plain text and the
 * labelled example is appended to it.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelThesaurus;

import java.util.List;

public class AdapterThesaurus extends RecyclerView.Adapter<AdapterThesaurus.VHThesaurus>
{
    private Context context;
    private List<ModelThesaurus> listThesaurus;
    private String word;

    public AdapterThesaurus(Context context, List<ModelThesaurus> listThesaurus, String word)
    {
        this.context = context;
        this.listThesaurus = listThesaurus;
        this.word = word;
    }

    @NonNull
    @Override
    public VHThesaurus onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.row_thesaurus, parent, false);
        // The context goes to the holder, which needs it for the label colour.
        return new VHThesaurus(context, v);
    }


    @Override
    public void onBindViewHolder(@NonNull VHThesaurus holder, int position)
    {
        holder.bindView(listThesaurus.get(position), position);
    }

    @Override
    public int getItemCount()
    {
        return listThesaurus == null ? 0 : listThesaurus.size();
    }

    public class VHThesaurus extends RecyclerView.ViewHolder
    {
        private TextView tvDefinitionTitle;
        private TextView tvDefinition;

        private Context context;

        public VHThesaurus(Context context, @NonNull View itemView)
        {
            super(itemView);
            this.context = context;
            initView(itemView);
        }

        private void initView(View itemView)
        {
            tvDefinitionTitle = itemView.findViewById(R.id.tv_meaning_thesarus_dtitle);
            tvDefinition = itemView.findViewById(R.id.tv_meaning_thesarus_definition);

        }

        void bindView(ModelThesaurus objData, int pos)
        {
            // Visibility is set in both branches because recycled holders move between position 0
            // and later positions.
            if (pos > 0)
            {
                tvDefinitionTitle.setVisibility(View.GONE);
            }
            else
            {
                tvDefinitionTitle.setVisibility(View.VISIBLE);
            }

            String definition = "",example = "";
            SpannableString spannableDefinition = new SpannableString("");
            SpannableString spannableExample = new SpannableString("");
            if (objData.getDefinition() != null && !objData.getDefinition().isEmpty())
            {
                // Numbering uses the adapter position, so position 2 gives "3. " even if an
                // earlier entry had no definition.
                definition = (pos + 1) + ". " + objData.getDefinition() + "\n";
            }
            if (objData.getExample() != null && !objData.getExample().isEmpty())
            {
                // Without an example, an extra newline goes after the definition. For example,
                // "run fast" at position 0 becomes "1. run fast\n\n", and an entry with neither
                // part becomes "\n".
                example = objData.getExample() + "\n";
            } else {
                definition += "\n";
            }
            // The definition is empty only when it is missing and an example is present, because a
            // missing example always adds a newline.
            if (!definition.isEmpty())
            {
                tvDefinition.setText(definition);
            }
            else
            {
                // A recycled holder's earlier definition must not stay before the example.
                tvDefinition.setText("");
            }
            if (!example.isEmpty())
            {
                // Only the "Example: " label gets the primary colour span; the example text after
                // it is appended uncoloured. For example, "1. run fast\n" plus "He ran.\n" shows
                // as "1. run fast", then "Example: He ran.".
                spannableExample =new SpannableString("Example: ");
                spannableExample.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)),0,spannableExample.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvDefinition.append(spannableExample);
                tvDefinition.append(example);
            }
        }
    }
}
