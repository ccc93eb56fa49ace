package com.eltefen.englishurdu.learnenglish.appdict.model;

/**
 * One row of the offline antonyms database: a word and its antonym.
 */
public class ModelAntonym {
    private String word;
    private String antonym;

    public ModelAntonym(String word, String antonym) {
        this.word = word;
        this.antonym = antonym;
    }

    public String getAntonym() {
        return antonym;
    }
}
