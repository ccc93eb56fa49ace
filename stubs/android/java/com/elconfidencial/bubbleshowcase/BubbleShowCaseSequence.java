// Stand-in for the bubbleshowcase library's BubbleShowCaseSequence: shows its bubbles one after
// another, each when the one before is dismissed.
package com.elconfidencial.bubbleshowcase;

import java.util.ArrayList;
import java.util.List;

public class BubbleShowCaseSequence {

    private final List<BubbleShowCaseBuilder> showCases = new ArrayList<>();

    public BubbleShowCaseSequence addShowCases(List<BubbleShowCaseBuilder> builders) {
        showCases.addAll(builders);
        return this;
    }

    public void show() {
        showFrom(0);
    }

    private void showFrom(final int index) {
        if (index >= showCases.size()) {
            return;
        }
        Runnable next = new Runnable() {
            @Override
            public void run() {
                showFrom(index + 1);
            }
        };
        if (BubbleShowCase.show(showCases.get(index), next) == null) {
            next.run();
        }
    }
}
