/*
 * Shows video lectures in a RecyclerView, one row per item with its description and a thumbnail
 * that Glide loads from the item's thumbnail source. Click handling is attached once per holder in
 * onCreateViewHolder. At tap time it reads the row's current item through getAdapterPosition, so a
 * recycled holder reports the item it now shows. Each bind hides the play icon, and the Glide
 * listener shows it again when the thumbnail is ready.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVidLectures;
import com.eltefen.englishurdu.learnenglish.appdict.utils.CustomImageView;

import java.util.List;

public class AdapterVideoLecAll extends RecyclerView.Adapter<AdapterVideoLecAll.VHVideoLecAll> {
    /**
     * Kept by reference from the constructor. A null list is treated as empty by getItemCount.
     */
    private List<ModelVidLectures> listAllVids;
    private Context context;
    /**
     * Stays null until setOnItemCLickListener is called. Row taps call it without a check, so it
     * must be set before the first tap.
     */
    private ListenerVideoLecAll onItemCLickListener;

    public AdapterVideoLecAll(Context context, List<ModelVidLectures> listAllVids) {
        this.listAllVids = listAllVids;
        this.context = context;
    }


    @Override
    public VHVideoLecAll onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent gives the row its layout params. attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_vid_lec_all, parent, false);
        VHVideoLecAll viewHolder = new VHVideoLecAll(context,view);
        // Listeners are wired here once per holder, not on every bind, because each lookup
        // resolves the item at tap time.
        setupClickAbleViews(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VHVideoLecAll holder, int position) {
        // Reads the item through the holder's adapter position rather than the position argument.
        holder.bindView(listAllVids.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return listAllVids != null ? listAllVids.size() : 0;
    }

    static class VHVideoLecAll extends RecyclerView.ViewHolder {
        Context context;

        private CustomImageView imgVid;
        private TextView tvDesc;
        private RelativeLayout layoutParent;
        private ImageView imgPlay;

        VHVideoLecAll(Context context, View itemView) {
            super(itemView);
            this.context = context;
            initView(itemView);
        }

        private void initView(View view) {
            imgVid = (CustomImageView) view.findViewById(R.id.img_row_vidlecall);
            tvDesc = (TextView) view.findViewById(R.id.tv_row_vidlecall_desc);
            layoutParent = (RelativeLayout) view.findViewById(R.id.layout_row_vidlecall_parent);

        }

        /**
         * Sets the description, then starts a Glide request that shows the placeholder until the
         * thumbnail arrives. dontAnimate makes the thumbnail replace the placeholder without a
         * transition.
         */
        void bindView(ModelVidLectures item) {

            tvDesc.setText(item.getDescription());
            // Hidden until this row's thumbnail has loaded, also on a recycled holder.
            itemView.findViewById(R.id.img_row_vidlecall_play).setVisibility(View.GONE);
            Glide.with(context)
                    .load(item.getThumbnail())
                    .placeholder(R.drawable.place_holder)
                    .dontAnimate()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide. The play icon
                            // stays hidden from the start of this bind.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // show the play icon only once the thumbnail has loaded
                            ImageView imgPlay = (ImageView) itemView.findViewById(R.id.img_row_vidlecall_play);
                            // The icon is applied as the view's background, not its image source.
                            imgPlay.setBackgroundResource(R.drawable.ic_play);
                            imgPlay.setVisibility(View.VISIBLE);
                            // Returning false lets Glide still put the drawable into imgVid.
                            // Returning true would leave the placeholder showing.
                            return false;
                        }
                    })
                    .into(imgVid);


        }

    }


    /**
     * Receives the trimmed video id of the tapped row, even though the parameter is called url.
     */
    public interface ListenerVideoLecAll {
        void onItemClick(String url);
    }

    public void setOnItemCLickListener(ListenerVideoLecAll onItemCLickListener) {
        this.onItemCLickListener = onItemCLickListener;
    }

    private void setupClickAbleViews(final VHVideoLecAll viewHolder) {
        viewHolder.layoutParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims the video id so stray whitespace around it is not passed to the listener.
                onItemCLickListener.onItemClick(listAllVids.get(viewHolder.getAdapterPosition()).getVideoId().trim());
            }
        });
    }
}
