/*
 * Holds either one entry (an int backgroundImg with English and Urdu titles) or a list of
 * ModelSentences, depending on which constructor is used. The list field starts as an empty
 * ArrayList, so getListSentences is non-null unless null is passed in. The list constructor and
 * the setter store the caller's list itself, so later changes to that list show here.
 */
package com.eltefen.englishurdu.learnenglish.appdict.model;

import java.util.ArrayList;
import java.util.List;

public class ModelSentences {

    /**
     * Not set by any constructor, so it stays 0 until setId is called.
     */
    private int id;
    private List<ModelSentences> listSentences = new ArrayList<>();

    private int backgroundImg;
    private String titleEn;
    private String titleUr;

    public ModelSentences() {

    }

    public ModelSentences(int backgroundImg, String titleEn, String titleUr) {
        this.backgroundImg = backgroundImg;
        this.titleEn = titleEn;
        this.titleUr = titleUr;
    }

    public ModelSentences(List<ModelSentences> listSentences) {
        this.listSentences = listSentences;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<ModelSentences> getListSentences() {
        return listSentences;
    }

    public void setListSentences(List<ModelSentences> listSentences) {
        this.listSentences = listSentences;
    }

    public int getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(int backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleUr() {
        return titleUr;
    }

    public void setTitleUr(String titleUr) {
        this.titleUr = titleUr;
    }
}
