/*
 * Fills a RecyclerView with color swatches. Each row is inflated from row_color_picker, and its
 * swatch layer is tinted with a color string that DictionaryUtils returns for that row's position.
 * A tap on a row reports the position to an optional listener. The list passed in decides only how
 * many rows appear.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.utils.DictionaryUtils;

import java.util.List;

public class AdapterColorPicker extends RecyclerView.Adapter<AdapterColorPicker.ViewHolder> {

    private LayoutInflater colorViewInflater;
    /**
     * Only its size is read, in getItemCount; the swatch colors come from DictionaryUtils.
     */
    private List<String> colorCodeList;
    private Context context;
    private OnColorPickerListener onColorPickerListener;

    public AdapterColorPicker(Context context, List<String> colorCodeList) {
        this.context = context;
        colorViewInflater = LayoutInflater.from(context);
        this.colorCodeList = colorCodeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = colorViewInflater.inflate(R.layout.row_color_picker, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row background must be a LayerDrawable holding a GradientDrawable layer with id
        // shape_id; any other background makes these casts throw ClassCastException.
        LayerDrawable drawable = (LayerDrawable) holder.view.getBackground();
        GradientDrawable shape = (GradientDrawable) drawable.findDrawableByLayerId(R.id.shape_id);
        // Color.parseColor throws IllegalArgumentException if the returned string is not in a
        // color format it accepts.
        shape.setColor(Color.parseColor(DictionaryUtils.getTextColor(context, position )));
    }

    @Override
    public int getItemCount() {
        return colorCodeList.size();
    }

    public void setOnColorPickerListener(OnColorPickerListener onColorPickerListener) {
        this.onColorPickerListener = onColorPickerListener;
    }

    public interface OnColorPickerListener {
        void onColorPickerClickListener(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View view;

        private ViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.color_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a listener is registered; the position is read at
                    // click time because the holder is reused for other rows.
                    if (onColorPickerListener != null)
                        onColorPickerListener.onColorPickerClickListener(getAdapterPosition());
                }
            });
        }
    }
}
