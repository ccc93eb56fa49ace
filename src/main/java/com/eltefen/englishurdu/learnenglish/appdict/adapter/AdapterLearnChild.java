/*
 * Renders one horizontal row of learning tiles and turns taps on them into Intents. childType, set
 * through setChildType before the RecyclerView first asks for holders, picks everything per row:
 * types 0, 3 and 4 show video tiles, 1 shows vocabulary tiles and 2 shows sentence tiles. In video
 * and vocabulary rows the last item is drawn as a "See more" tile, and tapping it opens a full
 * list screen instead of the item itself. Every tap builds an Intent, keeps it in the intent field
 * and hands it to the ChildClickListener with a code. The code is 1, 2 or 3 for the See-more tile
 * of row type 0, 3 or 4, and -1 for every other tap. Vocabulary backgrounds come from a TypedArray
 * that is opened in the constructor and released in onDestroy.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.learn.SentenceHeading;
import com.eltefen.englishurdu.learnenglish.appdict.learn.VideoLecAll;
import com.eltefen.englishurdu.learnenglish.appdict.learn.VocabularyData;
import com.eltefen.englishurdu.learnenglish.appdict.learn.VocabularyHeading;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelSentences;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVidLectures;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVocabulary;
import com.eltefen.englishurdu.learnenglish.appdict.player.ActivityYoutubePlayer;
import com.eltefen.englishurdu.learnenglish.appdict.utils.CustomImageView;
import com.eltefen.englishurdu.learnenglish.appdict.utils.NetworkUtil;

import java.util.List;

public class AdapterLearnChild extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by onCreateViewHolder, setupClickAbleViews and onBindViewHolder; it must be set before
     * the adapter is attached, because the holders and their listeners are built from the value at
     * that time.
     */
    private int childType;
    private Context context;
    private AdapterLearnParent.ChildClickListener childClickListener;
    /**
     * The Intent from the most recent tap, which getIntent returns; it is null until the first
     * tap.
     */
    private Intent intent;
    private List<Object> listChildObject;
    /**
     * Holds the vocabulary tile backgrounds, indexed by adapter position; it stays open until
     * onDestroy recycles it.
     */
    TypedArray vocabDrawable;
    /**
     * The fallback that getResourceId returns when vocab_drawables has no resource at the
     * requested index.
     */
    int vocabDefault = 29;

    public AdapterLearnChild(Context context, List<Object> listChildObject, AdapterLearnParent.ChildClickListener childClickListener) {
        this.context = context;
        this.listChildObject = listChildObject;
        // A TypedArray must be recycled once it is no longer used; onDestroy does this.
        vocabDrawable = context.getResources().obtainTypedArray(R.array.vocab_drawables);
        this.childClickListener = childClickListener;
    }

    public Intent getIntent() {
        return intent;
    }

    private int getChildType() {
        return childType;
    }

    public void setChildType(int childType) {
        this.childType = childType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;


        if (getChildType() == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_learn_child_vid, viewGroup, false);
            viewHolder = new VHChildVideos(context, view);
            setupClickAbleViews(viewHolder);
        } else if (getChildType() == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_learn_child_vocabulary, viewGroup, false);
            viewHolder = new VHChildVocabulary(context, view);
            setupClickAbleViews(viewHolder);
        } else if (getChildType() == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_learn_child_sentence, viewGroup, false);
            viewHolder = new VHChildSentences(context, view);
            setupClickAbleViews(viewHolder);
        } else if (getChildType() == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_learn_child_vid, viewGroup, false);
            viewHolder = new VHChildVideos(context, view);
            setupClickAbleViews(viewHolder);
        } else if (getChildType() == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_learn_child_vid, viewGroup, false);
            viewHolder = new VHChildVideos(context, view);
            setupClickAbleViews(viewHolder);
        }

        return viewHolder;
    }

    /**
     * Listeners are attached once per holder and read getAdapterPosition when the tap happens, so
     * a recycled holder acts on the item it currently shows. Position size - 1 is the See-more
     * tile; for example, in a row of 6 items, index 5 opens the list screen and indices 0 to 4 act
     * on their own item.
     */
    private void setupClickAbleViews(final RecyclerView.ViewHolder viewHolder) {
        if (getChildType() == 0) {
            ((VHChildVideos) viewHolder).imgVid.setOnClickListener(v -> {
                if (viewHolder.getAdapterPosition() == (listChildObject.size() - 1)) {
                    intent = new Intent(context, VideoLecAll.class);
                    childClickListener.onLearnChildClicked(intent, 1);
                } else {
                    // Only playback needs a connection; the See-more branch opens VideoLecAll
                    // without checking.
                    if(NetworkUtil.isConnected(context)){
                        ModelVidLectures modelVidLectures = (ModelVidLectures) listChildObject.get(viewHolder.getAdapterPosition());
                        intent = new Intent(context, ActivityYoutubePlayer.class);
                        // The player receives the lecture's video id under the key "url".
                        intent.putExtra("url", modelVidLectures.getVideoId());
                        childClickListener.onLearnChildClicked(intent, -1);
                    }else {
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        } else if (getChildType() == 1) {
            ((VHChildVocabulary) viewHolder).tvTitle.setOnClickListener(v -> {
                if (viewHolder.getAdapterPosition() == (listChildObject.size() - 1)) {
                    intent = new Intent(context, VocabularyHeading.class);
                    childClickListener.onLearnChildClicked(intent, -1);
                } else {
                    // CATEGORY_TYPE is the same position that picks this tile's background from
                    // vocabDrawable, so the next screen gets the tile's index in the row.
                    ModelVocabulary modelVocabulary = (ModelVocabulary) listChildObject.get(viewHolder.getAdapterPosition());
                    intent = new Intent(context, VocabularyData.class);
                    intent.putExtra("CATEGORY_TITLE", modelVocabulary.getTitleEng().trim());
                    intent.putExtra("CATEGORY_TYPE", viewHolder.getAdapterPosition());
                    childClickListener.onLearnChildClicked(intent, -1);
                }
            });
        } else if (getChildType() == 2) {
            ((VHChildSentences) viewHolder).layoutParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(context, SentenceHeading.class);
                    childClickListener.onLearnChildClicked(intent, -1);
                }
            });
        }else if (getChildType()==3){
            ((VHChildVideos) viewHolder).imgVid.setOnClickListener(v -> {
                if (viewHolder.getAdapterPosition() == (listChildObject.size() - 1)) {
                    intent = new Intent(context, VideoLecAll.class);
                    // Code 2 marks this row's See-more tile, where type 0 uses 1 and type 4 uses
                    // 3.
                    childClickListener.onLearnChildClicked(intent, 2);
                } else {
                    if(NetworkUtil.isConnected(context)){
                        ModelVidLectures modelVidLectures = (ModelVidLectures) listChildObject.get(viewHolder.getAdapterPosition());
                        intent = new Intent(context, ActivityYoutubePlayer.class);
                        intent.putExtra("url", modelVidLectures.getVideoId());
                        childClickListener.onLearnChildClicked(intent, -1);
                    }else {
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }else if (getChildType()==4){
            ((VHChildVideos) viewHolder).imgVid.setOnClickListener(v -> {
                if (viewHolder.getAdapterPosition() == listChildObject.size() - 1) {
                    intent = new Intent(context, VideoLecAll.class);
                    // Code 3 is this row type's See-more code.
                    childClickListener.onLearnChildClicked(intent, 3);
                } else {
                    if(NetworkUtil.isConnected(context)){
                        ModelVidLectures modelVidLectures = (ModelVidLectures) listChildObject.get(viewHolder.getAdapterPosition());
                        intent = new Intent(context, ActivityYoutubePlayer.class);
                        intent.putExtra("url", modelVidLectures.getVideoId());
                        childClickListener.onLearnChildClicked(intent, -1);
                    }
                    else {
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Each branch takes the item at the holder's adapter position and passes true for the last
     * one, so it is drawn as See-more. The vocabulary branch also reads the background at that
     * index: position 2 gets the third entry of vocab_drawables, or vocabDefault if that entry
     * holds no resource.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (getChildType() == 0) {
            ((VHChildVideos) viewHolder).bindView(listChildObject.get(viewHolder.getAdapterPosition()),
                    viewHolder.getAdapterPosition() == (listChildObject.size() - 1));
        } else if (getChildType() == 1) {
            ((VHChildVocabulary) viewHolder).bindView(listChildObject.get(viewHolder.getAdapterPosition()),
                    vocabDrawable.getResourceId(viewHolder.getAdapterPosition(), vocabDefault),
                    viewHolder.getAdapterPosition() == (listChildObject.size() - 1));
        } else if (getChildType() == 2) {
            ((VHChildSentences) viewHolder).bindView(listChildObject.get(viewHolder.getAdapterPosition()));
        }else if (getChildType() == 3) {
            ((VHChildVideos) viewHolder).bindView(listChildObject.get(viewHolder.getAdapterPosition()),
                    viewHolder.getAdapterPosition() == (listChildObject.size() - 1));
        }else if (getChildType() == 4) {
            ((VHChildVideos) viewHolder).bindView(listChildObject.get(viewHolder.getAdapterPosition()),
                    viewHolder.getAdapterPosition() == (listChildObject.size() - 1));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty row.
        return listChildObject != null ? listChildObject.size() : 0;
    }

    /**
     * Called from AdapterLearnParent.onDestroy; gives the drawable array back.
     */
    public void onDestroy() {
        // Binding a vocabulary tile reads this array, so this must run only once the row no longer
        // binds.
        vocabDrawable.recycle();
    }

    /**
     * The inflated layout supplies the thumbnail, the description and the play icon. The See-more
     * image and label are built in code, one pair per holder, and are attached to frame_childvid
     * only when the holder is bound as the last item.
     */
    static class VHChildVideos extends RecyclerView.ViewHolder {
        private CustomImageView imgVid;
        private TextView tvDesc;
        private ImageView imgSeeMore;
        private TextView tvSeeMore;
        Context context;

        VHChildVideos(Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context;
            initView(itemView);
        }

        private void initView(View view) {
            imgVid = view.findViewById(R.id.img_childvid);
            tvDesc = view.findViewById(R.id.tv_childvid_desc);
            // These views start with no parent and are inserted into the layout by bindView.
            imgSeeMore = new AppCompatImageView(context);
            tvSeeMore = new TextView(context);

        }

        void bindView(Object object, boolean seeMoreShow) {
            ModelVidLectures modelVidLectures = (ModelVidLectures) object;
            tvDesc.setText(modelVidLectures.getDescription());
            // A recycled holder hides the play icon until this tile's thumbnail has loaded, and
            // shows the "See more" overlay on the last tile only, whether or not a thumbnail loads.
            itemView.findViewById(R.id.img_childvid_play).setVisibility(View.GONE);
            imgSeeMore.setVisibility(seeMoreShow ? View.VISIBLE : View.GONE);
            tvSeeMore.setVisibility(seeMoreShow ? View.VISIBLE : View.GONE);
            // The thumbnail loads into imgVid and shows place_holder until it is ready;
            // dontAnimate turns off Glide's transition.
            Glide.with(context)
                    .load(modelVidLectures.getThumbnail())
                    .placeholder(R.drawable.place_holder)
                    .dontAnimate()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves Glide's default failure handling in place.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The play icon appears only after the thumbnail has loaded. On
                            // failure it stays hidden, as bindView left it.
                            ImageView imgVidPlayIcon = itemView.findViewById(R.id.img_childvid_play);
                            imgVidPlayIcon.setBackgroundResource(R.drawable.ic_play);
                            imgVidPlayIcon.setVisibility(View.VISIBLE);
                            // Returning false lets Glide still put the drawable into imgVid
                            // itself.
                            return false;
                        }
                    })
                    .into(imgVid);
            // Any exception while building the overlay is printed and binding goes on.
            if (seeMoreShow) {
                try {
                    imgSeeMore.setBackgroundResource(R.drawable.more);
                    // The size is copied from imgVid's layout size, which holds before imgVid
                    // has been laid out.
                    RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(imgVid.getLayoutParams().width, imgVid.getLayoutParams().height);
                    imgSeeMore.setLayoutParams(imageLayout);
                    RelativeLayout parentRelativeLayout = itemView.findViewById(R.id.frame_childvid);
                    // addView throws if the view already has a parent, so the pair is detached
                    // before it is re-added when the same holder is bound as the last tile again.
                    if (imgSeeMore.getParent() != null) {
                        ((ViewGroup) imgSeeMore.getParent()).removeView(imgSeeMore);
                    }
                    parentRelativeLayout.addView(imgSeeMore);

                    tvSeeMore.setText("See more");
                    tvSeeMore.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    textLayout.addRule(RelativeLayout.CENTER_IN_PARENT, parentRelativeLayout.getId());
                    tvSeeMore.setLayoutParams(textLayout);
                    if (tvSeeMore.getParent() != null) {
                        ((ViewGroup) tvSeeMore.getParent()).removeView(tvSeeMore);
                    }
                    parentRelativeLayout.addView(tvSeeMore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same See-more approach as the video holder, but the overlay goes into layout_childvoc_parent
     * and takes tvTitle's size. The tile's own background is passed in by the adapter.
     */
    static class VHChildVocabulary extends RecyclerView.ViewHolder {
        private View mView;
        TextView tvTitle, tvSeeMore;
        private AppCompatImageView imgSeeMore;
        Context context;

        VHChildVocabulary(Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context;
            mView = itemView;
            initView(itemView);
        }

        private void initView(View view) {
            tvTitle = view.findViewById(R.id.tv_childvoc_title);
            imgSeeMore = new AppCompatImageView(context);
            tvSeeMore = new TextView(context);
        }

        /**
         * backgroundDrawable is a drawable resource id taken from vocabDrawable.
         */
        void bindView(Object object, int backgroundDrawable, boolean seeMoreShow) {
            ModelVocabulary modelVocabulary = (ModelVocabulary) object;
            tvTitle.setText(modelVocabulary.getTitleEng());
            tvTitle.setBackgroundResource(backgroundDrawable);
            if (seeMoreShow) {
                try {
                    // Both views must be made visible again, since a bind for a tile that was not
                    // last set them to GONE.
                    imgSeeMore.setVisibility(View.VISIBLE);
                    tvSeeMore.setVisibility(View.VISIBLE);
                    imgSeeMore.setBackgroundResource(R.drawable.more);
                    // The overlay takes tvTitle's layout size, which holds before the first
                    // layout.
                    RelativeLayout.LayoutParams imgLayout = new RelativeLayout.LayoutParams(tvTitle.getLayoutParams().width, tvTitle.getLayoutParams().height);
                    imgSeeMore.setLayoutParams(imgLayout);
                    RelativeLayout parentRelativeLayout = itemView.findViewById(R.id.layout_childvoc_parent);
                    // addView throws if the view already has a parent, so the view is detached
                    // from any earlier parent before it is added again.
                    if (imgSeeMore.getParent() != null) {
                        ((ViewGroup) imgSeeMore.getParent()).removeView(imgSeeMore);
                    }
                    parentRelativeLayout.addView(imgSeeMore);

                    tvSeeMore.setText("See more");
                    tvSeeMore.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    textLayout.addRule(RelativeLayout.CENTER_IN_PARENT, parentRelativeLayout.getId());
                    tvSeeMore.setLayoutParams(textLayout);
                    if (tvSeeMore.getParent() != null) {
                        ((ViewGroup) tvSeeMore.getParent()).removeView(tvSeeMore);
                    }
                    parentRelativeLayout.addView(tvSeeMore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The overlay views are hidden, not removed, so a recycled holder keeps them
                // attached but hides them.
                imgSeeMore.setVisibility(View.GONE);
                tvSeeMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every view comes from the inflated layout, and a tap anywhere on layoutParent is handled by
     * the adapter.
     */
    static class VHChildSentences extends RecyclerView.ViewHolder {
        TextView tvTitleEng, tvTitleUrd;
        private AppCompatImageView imgSentences;
        Context context;
        private RelativeLayout layoutParent;

        VHChildSentences(Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context;
            initView(itemView);
        }

        private void initView(View view) {
            tvTitleEng = view.findViewById(R.id.tv_childsen_titleE);
            tvTitleUrd = view.findViewById(R.id.tv_childsen_titleU);
            imgSentences = view.findViewById(R.id.img_childsen);
            layoutParent = view.findViewById(R.id.layout_childsen_parent);
        }

        void bindView(Object object) {
            ModelSentences modelSentences = (ModelSentences) object;
            tvTitleEng.setText(modelSentences.getTitleEn());
            tvTitleUrd.setText(modelSentences.getTitleUr());
            // getBackgroundImg must return a drawable resource id.
            imgSentences.setBackgroundResource(modelSentences.getBackgroundImg());
        }
    }

}
