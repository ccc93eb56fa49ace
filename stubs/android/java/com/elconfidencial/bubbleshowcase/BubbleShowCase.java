// Stand-in for the bubbleshowcase library's BubbleShowCase: a shown bubble. It is a dimmed
// overlay added over the activity's content with a rounded box of the chosen colour holding the
// title, the description and a close mark, placed below the target view (above it when there is
// no room below). A tap anywhere dismisses it and reports the dismissal. A bubble with a
// show-once id is recorded in the "bubble_showcase" preferences and never shown again.
package com.elconfidencial.bubbleshowcase;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BubbleShowCase {

    private final ViewGroup root;
    private final FrameLayout overlay;
    private final LinearLayout bubble;
    private final View target;
    private final Runnable onDismiss;
    private final ViewTreeObserver.OnGlobalLayoutListener placer;

    static BubbleShowCase show(BubbleShowCaseBuilder builder, Runnable onDismiss) {
        SharedPreferences prefs = builder.activity.getSharedPreferences("bubble_showcase", 0);
        if (builder.showOnceId != null) {
            if (prefs.getBoolean(builder.showOnceId, false)) {
                return null;
            }
            prefs.edit().putBoolean(builder.showOnceId, true).apply();
        }
        return new BubbleShowCase(builder, onDismiss);
    }

    private BubbleShowCase(BubbleShowCaseBuilder b, Runnable onDismiss) {
        this.target = b.targetView;
        this.onDismiss = onDismiss;
        float dp = b.activity.getResources().getDisplayMetrics().density;
        root = b.activity.getWindow().getDecorView().findViewById(android.R.id.content);

        bubble = new LinearLayout(b.activity);
        bubble.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(12 * dp);
        bubble.setPadding(pad, pad, pad, pad);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(b.backgroundColor);
        shape.setCornerRadius(8 * dp);
        bubble.setBackground(shape);
        LinearLayout head = new LinearLayout(b.activity);
        TextView title = text(b, b.title, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        head.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        head.addView(text(b, "\u2715", 16));
        bubble.addView(head);
        bubble.addView(text(b, b.description, 14));

        overlay = new FrameLayout(b.activity);
        overlay.setBackgroundColor(0x66000000);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        overlay.addView(bubble, new FrameLayout.LayoutParams(Math.round(280 * dp),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        placer = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                place(dp);
            }
        };
        overlay.getViewTreeObserver().addOnGlobalLayoutListener(placer);
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static TextView text(BubbleShowCaseBuilder b, String value, int sizeSp) {
        TextView view = new TextView(b.activity);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        return view;
    }

    /** Puts the bubble under the target, centred on it and kept inside the overlay. */
    private void place(float dp) {
        if (target == null) {
            return;
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        overlay.getLocationInWindow(origin);
        int left = at[0] - origin[0] + (target.getWidth() - bubble.getWidth()) / 2;
        int top = at[1] - origin[1] + target.getHeight() + Math.round(8 * dp);
        if (top + bubble.getHeight() > overlay.getHeight()) {
            top = at[1] - origin[1] - bubble.getHeight() - Math.round(8 * dp);
        }
        bubble.setTranslationX(Math.max(0, Math.min(left, overlay.getWidth() - bubble.getWidth())));
        bubble.setTranslationY(Math.max(0, top));
    }

    public void dismiss() {
        if (overlay.getParent() == null) {
            return;
        }
        overlay.getViewTreeObserver().removeOnGlobalLayoutListener(placer);
        root.removeView(overlay);
        if (onDismiss != null) {
            onDismiss.run();
        }
    }
}
