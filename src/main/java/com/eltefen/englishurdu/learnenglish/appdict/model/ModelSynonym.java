package com.eltefen.englishurdu.learnenglish.appdict.model;

/**
 * One row of the offline synonyms database: a word, its parts of speech (comma separated, may be
 * empty) and its synonyms.
 */
public class ModelSynonym {
    private String word;
    private String type;
    private String synonym;

    public ModelSynonym(String word, String type, String synonym) {
        this.word = word;
        this.type = type;
        this.synonym = synonym;
    }

    public String getType() {
        return type;
    }

    public String getSynonym() {
        return synonym;
    }
}
