package com.eltefen.englishurdu.learnenglish.appdict.dictionary;

/**
 * Holds the value types of the on-device translation: a language given by its code, and the
 * outcome of one translation.
 */
public class TranslateViewModel {

    /**
     * A language named by its code ("en", "ur" or an entry of R.array.LanguageKey).
     */
    public static class Language {

        private final String code;

        public Language(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * The translated text, or the error that stopped it.
     */
    public static class ResultOrError {

        public final String result;
        public final Exception error;

        public ResultOrError(String result, Exception error) {
            this.result = result;
            this.error = error;
        }
    }
}
