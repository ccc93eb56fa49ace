package com.eltefen.englishurdu.learnenglish.appdict.model;

/**
 * A word and its meaning as stored in the bookmarks and recent tables. src and tgt (language codes)
 * are kept only by the translator's database; id is the recent table's row id.
 */
public class UrduDictionaryWord {
    private int id;
    private String word;
    private String meaning;
    private String src;
    private String tgt;

    public UrduDictionaryWord() {

    }

    public UrduDictionaryWord(String word, String meaning) {
        this.word = word;
        this.meaning = meaning;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getTgt() {
        return tgt;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }
}
