// Stand-in for ML Kit's TranslateLanguage: maps a BCP-47 tag to the language code the
// translator takes (its primary ISO 639 subtag), or null for a tag that names no language.
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.Locale;

public class TranslateLanguage {

    public static String fromLanguageTag(String languageTag) {
        if (languageTag == null) {
            return null;
        }
        String code = languageTag.split("[-_]")[0].toLowerCase(Locale.ROOT);
        return Arrays.asList(Locale.getISOLanguages()).contains(code) ? code : null;
    }
}
