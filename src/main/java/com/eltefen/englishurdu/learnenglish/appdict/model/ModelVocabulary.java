/*
 * Holds either one entry (an int backgroundImg with an English title) or a list of
 * ModelVocabulary, depending on which constructor is used. The two-argument constructor leaves
 * titleUr null until setTitleUr is called, and id stays 0 until setId. Because the class is
 * Serializable, a nested list is written with its items when the list itself is serializable, as
 * the default ArrayList is.
 */
package com.eltefen.englishurdu.learnenglish.appdict.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelVocabulary  implements Serializable {
    private int id;

    /**
     * Starts empty; the list constructor and the setter store the caller's list itself, so later
     * changes to that list show here.
     */
    private List<ModelVocabulary> listVocabulary=new ArrayList<>();

    private int backgroundImg;
    private String titleUr;
    private String titleEng;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ModelVocabulary(){

    }

    public ModelVocabulary( int backgroundImg,String titleEng ) {
        this.backgroundImg = backgroundImg;
        this.titleEng = titleEng;
    }

    public ModelVocabulary(List <ModelVocabulary> listVocabulary){
        this.listVocabulary=listVocabulary;
    }

    public List <ModelVocabulary> getListVocabulary() {
        return listVocabulary;
    }

    public void setListVocabulary(List <ModelVocabulary> listVocabulary) {
        this.listVocabulary = listVocabulary;
    }

    public int getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(int backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public String getTitleUr() {
        return titleUr;
    }

    public void setTitleUr(String titleUr) {
        this.titleUr = titleUr;
    }

    public String getTitleEng() {
        return titleEng;
    }

    public void setTitleEng(String titleEng) {
        this.titleEng = titleEng;
    }
}
