package com.eltefen.englishurdu.learnenglish.appdict.model;

import java.util.List;

/**
 * The answer of the grammar-check service as Gson reads it: each match has the offset and length
 * of the fault in the checked text, a message and its replacements.
 */
public class GrammarCheckMainModel {
    private List<Match> matches;

    public List<Match> getMatches() {
        return matches;
    }

    public static class Match {
        private Integer offset;
        private Integer length;
        private String message;
        private List<Replacement> replacements;

        public Integer getOffset() {
            return offset;
        }

        public Integer getLength() {
            return length;
        }

        public String getMessage() {
            return message;
        }

        public List<Replacement> getReplacements() {
            return replacements;
        }
    }

    public static class Replacement {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
