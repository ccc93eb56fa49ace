/*
 * Declares ItemAdapter, an interface that has no methods.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter;

public interface ItemAdapter {
}
