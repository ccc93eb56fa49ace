/*
 * Holds shared string keys, integer section codes and a fixed list of language display names. The
 * keys are plain values with nothing tying each one to a particular store, so a key must keep the
 * same value everywhere it is written and read, or stored data will no longer be found.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * The four list keys each name a kind of content: dictionary, quiz, video and image.
     */
    public static final String DICTIONARY_LIST = "dictionaryList";
    public static final String QUIZ_LIST = "quizList";
    public static final String VIDEO_LIST = "videoList";
    public static final String IMAGE_LIST = "imageList";
    /**
     * WORD and EXTRA_WORD have the same value "word", so anything stored under one reads back
     * under the other.
     */
    public static final String WORD = "word";
    public static final String MEANING = "meaning";
    public static final String SCR_WIDTH = "screenWidth";
    public static final String SCR_HEIGHT = "screenHeight";
    public static final String FROM_MAIN = "fromMain";
    public static final String LAST_X = "lastX";
    public static final String LAST_Y = "lastY";
    /**
     * Four keys for language indexes: source and target for text, and source and target for voice.
     */
    public static final String INDEX_SRC_LANG = "indexSrcLang";
    public static final String INDEX_TGT_LANG = "indexTgtLang";
    public static final String INDEX_VOICE_SRC_LANG = "indexVoiceSrcLang";
    public static final String INDEX_VOICE_TGT_LANG = "indexVoiceTgtLang";
    public static final String STOPPED_BY_USER = "stopped";
    public static final String OFFLINE_PACKAGE = "offlinePackage";
    public static final String TRANSLATOR_OFFLINE_PACKAGE = "translatorOfflinePackage";
    public static final String MAG_TRANSLATE = "runtimeTranslate";
    public static final String INSTANT_TRANSLATE = "instantTranslate";
    public static final String COPY_TO_TRANSLATE = "copyToTranslate";
    public static final String PRIVACY = "privacy";
    public static final String FONT_COLOR = "fontColor";
    public static final String FONT_SIZE = "fontSize";
    /**
     * The subscription id and the remove-ads key are separate values; one is the product id, the
     * other a stored flag name.
     */
    public static final String UD_SUBSCRIPTION_ID_REMOVE_ADS = "subs_remove_ads";
    public static final String UD_REMOVE_ADS = "udRemoveAds";
    /**
     * The only key here written without camelCase or an underscore.
     */
    public static final String DRAW_OVER_VISIBLE ="drawover";
    public static final String FONTS = "fontPref";
    /**
     * Six section codes numbered 0 to 5 with no gaps; adding a section means taking the next free
     * number so existing codes keep their meaning.
     */
    public static final int VIDEO_LECTURES = 0;
    public static final int VOCABULARY = 1;
    public static final int SENTENCES = 2;
    public static final int GRAMMAR = 3;
    public static final int TENSES = 4;
    public static final int MORE = 5;

    public static final String DATE = "date";
    /**
     * Unlike most keys here, its value is the same as its constant name.
     */
    public static final String TRANSLATOR_PRESSED = "TRANSLATOR_PRESSED";
    public static final String EXTRA_WORD = "word";

    /**
     * Holds "video", while ActivityYoutubePlayer reads its id from the "url" extra, not from this
     * key.
     */
    public static final String VIDEO_URL = "video";
    public static final String VIDEO_DESC = "video_desc";
    public static final String QUIZ_WORD = "quiz_word";
    /**
     * The correct answer and three options make four choices per quiz word.
     */
    public static final String CORRECT_OP = "correct_answer";
    public static final String OP_1 = "option_1";
    public static final String OP_2 = "option_2";
    public static final String OP_3 = "option_3";
    /**
     * Its value is capitalized, unlike the other content keys.
     */
    public static final String YOUTUBE_URLS = "VideoLecAll";

    /**
     * Keys for the detail fields of a dictionary entry, kept apart from WORD and MEANING.
     */
    public static final String TYPE = "type";
    public static final String SYNONYM = "synonym";
    public static final String ANTONYM = "antonym";
    public static final String EXAMPLE = "example";
    public static final String GRAMMAR_TEXT = "grammar";
    public static final String PRONUNCIATION = "pronunciation";

    public static final String IMAGE_URL = "image";

    public static final String QUIZ = "quiz";

    /**
     * Builds a new list of 104 language names on every call, so a caller can change its copy
     * without affecting other callers. Names are in alphabetical order of their English names,
     * with the native name in brackets where one is given, so each name's position is fixed:
     * Afrikaans is 0, English is 20 and Urdu is 96. Inserting or removing a name shifts every
     * later position, which changes the meaning of any index stored from an earlier list.
     */
    public static List<String> getList() {
        List<String> list = new ArrayList<>();
        list.add("Afrikaans");
        list.add("Albanian (shqiptar)");
        list.add("Amharic (አማርኛ)");
        list.add("Arabic (العربية)");
        list.add("Armenian (հայերեն)");
        list.add("Azerbaijani (Azərbaycan)");
        list.add("Basque (Euskal)");
        list.add("Belarusian (Беларус)");
        list.add("Bengali (বাঙালি)");
        list.add("Bosnian (Bosanski)");
        list.add("Bulgarian (български)");
        list.add("Catalan (Català)");
        list.add("Cebuano");
        list.add("Chinese  (Simplified) (简体中文)");
        list.add("Chinese  (Traditional) (中國傳統的)");
        list.add("Corsican (Corsu)");
        list.add("Croatian (Hrvatski)");
        list.add("Czech (čeština)");
        list.add("Danish (dansk)");
        list.add("Dutch (Nederlands)");
        list.add("English");
        list.add("Esperanto");
        list.add("Estonian (Eestlane)");
        list.add("Finnish (Suomalainen)");
        list.add("French (Française)");
        list.add("Frisian (Frysk)");
        list.add("Galician (Galego)");
        list.add("Georgian (ქართული)");
        list.add("German (Deutsche)");
        list.add("Greek (Ελληνικά)");
        list.add("Gujarati (ગુજરાતી)");
        list.add("Haitian Creole (Kreyòl Ayisyen)");
        list.add("Hausa");
        list.add("Hawaiian (Ōlelo Hawaiʻi)");
        list.add("Hebrew (עברית)");
        list.add("Hindi (हिन्दी)");
        list.add("Hmong");
        list.add("Hungarian (Magyar)");
        list.add("Icelandic (Íslensku)");
        list.add("Igbo (Ndi Igbo)");
        list.add("Indonesian (bahasa Indonesia)");
        list.add("Irish (Gaeilge)");
        list.add("Italian (Italiano)");
        list.add("Japanese (日本人)");
        list.add("Javanese (Basa jawa)");
        list.add("Kannada (ಕನ್ನಡ)");
        list.add("Kazakh (Қазақ)");
        list.add("Khmer (ខ្មែរ)");
        list.add("Korean (한국어)");
        list.add("Kurdish (Kurdî)");
        list.add("Kyrgyz (Кыргызча)");
        list.add("Lao (ລາວ)");
        list.add("Latin (Latine)");
        list.add("Latvian (Latvietis)");
        list.add("Lithuanian (Lietuvis)");
        list.add("Luxembourgish (Lëtzebuergesch)");
        list.add("Macedonian (Македонски)");
        list.add("Malagasy");
        list.add("Malay (Melayu)");
        list.add("Malayalam (മലയാളം)");
        list.add("Maltese (Malti)");
        list.add("Maori");
        list.add("Marathi (मराठी)");
        list.add("Mongolian (Монгол)");
        list.add("Myanmar  (Burmese) (မြန်မာ)");
        list.add("Nepali (नेपाली)");
        list.add("Norwegian (norsk)");
        list.add("Nyanja  (Chichewa)");
        list.add("Pashto (پښتو)");
        list.add("Persian (فارسی)");
        list.add("Polish (Polskie)");
        list.add("Portuguese  (Portugal, Brazil)");
        list.add("Punjabi (ਪੰਜਾਬੀ)");
        list.add("Romanian");
        list.add("Russian (русский)");
        list.add("Samoan (Samoa)");
        list.add("Scots Gaelic (Gàidhlig na h-Alba)");
        list.add("Serbian (Српски)");
        list.add("Sesotho");
        list.add("Shona");
        list.add("Sindhi (سنڌي)");
        list.add("Sinhala (සිංහල)");
        list.add("Slovak (slovenský)");
        list.add("Slovenian (Slovenščina)");
        list.add("Somali (Soomaali)");
        list.add("Spanish (Español)");
        list.add("Sundanese (Urang Sunda)");
        list.add("Swahili (Kiswahili)");
        list.add("Swedish (svenska)");
        list.add("Tagalog  (Filipino)");
        list.add("Tajik (Точик)");
        list.add("Tamil (தமிழ்)");
        list.add("Telugu (తెలుగు)");
        list.add("Thai (ไทย)");
        list.add("Turkish (Türk)");
        list.add("Ukrainian (Українська)");
        list.add("Urdu (اردو)");
        list.add("Uzbek (O'zbek)");
        list.add("Vietnamese (Tiếng Việt)");
        list.add("Welsh (Cymraeg)");
        list.add("Xhosa (IsiXhosa)");
        list.add("Yiddish (יידיש)");
        list.add("Yoruba");
        list.add("Zulu (IsiZulu)");

        return list;
    }
}
