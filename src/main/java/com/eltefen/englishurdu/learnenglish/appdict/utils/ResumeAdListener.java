/*
 * Single-method callback; implementers respond through onAdClosed, and callers decide when it
 * fires.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

public interface ResumeAdListener {
    void onAdClosed();
}
