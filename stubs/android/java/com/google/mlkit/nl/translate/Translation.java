// Stand-in for ML Kit's Translation: hands out a Translator for the given languages.
package com.google.mlkit.nl.translate;

public class Translation {

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
