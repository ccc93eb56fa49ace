package com.eltefen.englishurdu.learnenglish.appdict.model;

/**
 * One definition of a word from the offline thesaurus database, with its example (either may be
 * null).
 */
public class ModelThesaurus {
    private String definition;
    private String example;

    public ModelThesaurus(String definition, String example) {
        this.definition = definition;
        this.example = example;
    }

    public String getDefinition() {
        return definition;
    }

    public String getExample() {
        return example;
    }
}
