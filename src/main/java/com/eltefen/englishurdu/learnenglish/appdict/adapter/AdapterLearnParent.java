/*
 * Builds the learning screen as a list of titled sections, each holding its own horizontal child
 * row. Each entry of listParentObject is the List<Object> for one section, and its position
 * chooses both the heading and the child row type. Each bind creates a fresh AdapterLearnChild
 * with childType equal to the position and passes on the shared ChildClickListener. Section 0 with
 * exactly one item shows a "try again" banner instead of a row. onDestroy forwards to the child
 * adapter that was created last.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;

import java.util.List;

public class AdapterLearnParent extends RecyclerView.Adapter<AdapterLearnParent.VHLearnParent> {

    private Activity activity;
    private Context context;
    private ChildClickListener childClickListener;
    private List<Object> listParentObject;
    /**
     * Each launchAdapter call overwrites this, so it holds only the child adapter built most
     * recently by any holder.
     */
    private AdapterLearnChild adapterLearnChild;

    public AdapterLearnParent(Activity activity, Context context, List<Object> listParentObject, ChildClickListener childClickListener) {
        this.activity = activity;
        this.context = context;
        this.listParentObject = listParentObject;
        this.childClickListener = childClickListener;
    }

    @NonNull
    @Override
    public VHLearnParent onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_learn_parent, viewGroup, false);
        return new VHLearnParent(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull VHLearnParent viewHolder, int i) {
        // Each parent entry must itself be a List<Object>, or this cast fails.
        viewHolder.bindView((List<Object>) listParentObject.get(i), i);
    }

    @Override
    public int getItemCount() {
        return listParentObject != null ? listParentObject.size() : 0;
    }

    /**
     * Non-static so that it can reach childClickListener and adapterLearnChild in the enclosing
     * adapter.
     */
    public class VHLearnParent extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private RecyclerView rvChild;
        private Context context;
        /**
         * The banner this holder added, or null, kept so that a later bind can remove it.
         */
        private RelativeLayout noVidsBanner;

        private VHLearnParent(Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context;
            initView(itemView);
        }

        private void initView(View view) {
            // Child tiles scroll sideways inside a section.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            tvTitle = view.findViewById(R.id.tv_rowlearn_p_heading);
            rvChild = view.findViewById(R.id.rv_rowlearn_p);
            rvChild.setHasFixedSize(true);
            rvChild.setNestedScrollingEnabled(false);
            rvChild.setLayoutManager(layoutManager);
            rvChild.setItemAnimator(new DefaultItemAnimator());
        }

        private void bindView(List<Object> childList, int position) {
            // The position sets the heading and, through launchAdapter, the child type: 0 videos,
            // 1 vocabulary, 2 sentences, 3 grammar, 4 tenses. Only positions 0 to 4 are handled.
            if (position == 0) {
                tvTitle.setText("Video Lectures");
                // The child row makes its last item the See-more tile, so a one-item list holds no
                // lecture. A list of 4 shows 3 lectures plus See-more, while a list of 1 shows
                // this banner.
                if (childList.size() == 1){
                    RelativeLayout.LayoutParams relLay = null;
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    // The banner is 420 px tall and sits below the heading, with 30 px margins on
                    // every side.
                    relLay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 420);
                    relLay.addRule(RelativeLayout.BELOW,tvTitle.getId());
                    relLay.setMargins(30, 30, 30, 30);

                    RelativeLayout parentRelativeLayout = itemView.findViewById(R.id.layout_rowlearn_parent);
                    relativeLayout.setBackgroundResource(R.drawable.bg_novids);
                    relativeLayout.setLayoutParams(relLay);
                    if (relativeLayout.getParent() != null) {
                        ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
                    }
                    // The banner of an earlier bind of this holder gives way to the new one.
                    parentRelativeLayout.removeView(noVidsBanner);
                    noVidsBanner = relativeLayout;
                    parentRelativeLayout.addView(relativeLayout);
                    TextView textView = new TextView(context);
                    textView.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    textView.setText("Unable to load video lectures\ntry again");
                    RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    textLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, relativeLayout.getId());
                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(textLayout);
                    if (textView.getParent() != null) {
                        ((ViewGroup) textView.getParent()).removeView(textView);
                    }
                    relativeLayout.addView(textView);
                    // The child row is hidden so that the banner takes its place.
                    rvChild.setVisibility(View.GONE);
                }else {
                    launchAdapter(childList, position);
                }

            } else if (position == 1) {
                tvTitle.setText("Vocabulary");
                launchAdapter(childList, position);
            } else if (position == 2) {
                tvTitle.setText("Sentences");
                launchAdapter(childList, position);
            } else if (position == 3) {
                tvTitle.setText("Grammar");
                launchAdapter(childList, position);
            } else if (position == 4) {
                tvTitle.setText("Tenses");
                launchAdapter(childList, position);
            }
        }

        private void launchAdapter(List<Object> childObjectList, int position) {
            // A holder that showed the "try again" banner shows its child list again.
            ((ViewGroup) itemView).removeView(noVidsBanner);
            noVidsBanner = null;
            rvChild.setVisibility(View.VISIBLE);
            // A new child adapter is made on every bind. Its type is set before setAdapter so that
            // the child's first onCreateViewHolder sees it.
            adapterLearnChild = new AdapterLearnChild(context, childObjectList, childClickListener);
            adapterLearnChild.setChildType(position);
            rvChild.setAdapter(adapterLearnChild);
        }
    }

    /**
     * position is 1, 2 or 3 when a video row's See-more tile is tapped, and -1 for every other
     * tap.
     */
    public interface ChildClickListener {
        void onLearnChildClicked(Intent intent, int position);
    }

    public void onDestroy() {
        // Does nothing if no section has been bound yet.
        if (adapterLearnChild != null)
            adapterLearnChild.onDestroy();
    }
}
