// Stand-in for the bubbleshowcase library's BubbleShowCaseBuilder: describes one bubble (title,
// description, colour, target view, show-once id) and shows it.
package com.elconfidencial.bubbleshowcase;

import android.app.Activity;
import android.view.View;

public class BubbleShowCaseBuilder {

    final Activity activity;
    String title;
    String description;
    int backgroundColor = 0xFF3F51B5;
    String showOnceId;
    View targetView;

    public BubbleShowCaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public BubbleShowCaseBuilder title(String title) {
        this.title = title;
        return this;
    }

    public BubbleShowCaseBuilder description(String description) {
        this.description = description;
        return this;
    }

    public BubbleShowCaseBuilder backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public BubbleShowCaseBuilder showOnce(String id) {
        this.showOnceId = id;
        return this;
    }

    public BubbleShowCaseBuilder targetView(View view) {
        this.targetView = view;
        return this;
    }

    /** Shows the bubble; returns null when its show-once id was shown before. */
    public BubbleShowCase show() {
        return BubbleShowCase.show(this, null);
    }
}
