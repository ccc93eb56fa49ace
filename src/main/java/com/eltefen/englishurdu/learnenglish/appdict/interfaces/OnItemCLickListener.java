/*
 * Callbacks through which a list reports taps, long presses, heading taps and action requests by
 * row position.
 */
package com.eltefen.englishurdu.learnenglish.appdict.interfaces;

public interface OnItemCLickListener {
    void onItemClick(int position);

    void onItemLongClick(int position);

    void onHeadingClick(int position, Object data);

    boolean onProcessClick(int position, Object data);
}
