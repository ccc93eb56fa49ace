package com.eltefen.englishurdu.learnenglish.appdict.model;

import java.util.List;

/**
 * One grammar fault of the checked text: the wrong text, its suggested replacements, the
 * explanation, and where it lies (offsetEnd is exclusive).
 */
public class CorrectionList {
    private String errorWord;
    private List<String> replacementList;
    private String message;
    private int offsetStart;
    private int offsetEnd;

    public CorrectionList(String errorWord, List<String> replacementList, String message, int offsetStart, int offsetEnd) {
        this.errorWord = errorWord;
        this.replacementList = replacementList;
        this.message = message;
        this.offsetStart = offsetStart;
        this.offsetEnd = offsetEnd;
    }

    public String getErrorWord() {
        return errorWord;
    }

    public List<String> getReplacementList() {
        return replacementList;
    }

    public String getMessage() {
        return message;
    }

    public int getOffsetStart() {
        return offsetStart;
    }

    public int getOffsetEnd() {
        return offsetEnd;
    }
}
