// Stand-in for ML Kit's on-device Translator: translates English <-> Urdu word by word from the
// small glossary below (a word it does not know, or any other language pair, stays as it is).
// Its two language models must have been "downloaded" first (see RemoteModelManager).
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Translator {

    private static final String[][] GLOSSARY = {
            {"good", "اچھا"}, {"morning", "صبح"}, {"evening", "شام"}, {"night", "رات"},
            {"day", "دن"}, {"apple", "سیب"}, {"water", "پانی"}, {"book", "کتاب"},
            {"house", "گھر"}, {"i", "میں"}, {"you", "آپ"}, {"we", "ہم"}, {"he", "وہ"},
            {"is", "ہے"}, {"are", "ہیں"}, {"am", "ہوں"}, {"my", "میرا"}, {"name", "نام"},
            {"friend", "دوست"}, {"school", "اسکول"}, {"teacher", "استاد"}, {"boy", "لڑکا"},
            {"girl", "لڑکی"}, {"man", "آدمی"}, {"woman", "عورت"}, {"food", "کھانا"},
            {"milk", "دودھ"}, {"bread", "روٹی"}, {"tree", "درخت"}, {"flower", "پھول"},
            {"sun", "سورج"}, {"moon", "چاند"}, {"city", "شہر"}, {"world", "دنیا"},
            {"time", "وقت"}, {"life", "زندگی"}, {"heart", "دل"}, {"door", "دروازہ"},
            {"hand", "ہاتھ"}, {"eye", "آنکھ"}, {"red", "سرخ"}, {"big", "بڑا"},
            {"small", "چھوٹا"}, {"new", "نیا"}, {"old", "پرانا"}, {"thanks", "شکریہ"},
            {"yes", "ہاں"}, {"no", "نہیں"}, {"and", "اور"}, {"one", "ایک"}, {"love", "محبت"},
    };
    private static final Map<String, String> EN_UR = new HashMap<>();
    private static final Map<String, String> UR_EN = new HashMap<>();
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}]+");

    static {
        for (String[] pair : GLOSSARY) {
            EN_UR.put(pair[0], pair[1]);
            UR_EN.put(pair[1], pair[0]);
        }
    }

    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<Void> downloadModelIfNeeded() {
        return downloadModelIfNeeded(new DownloadConditions.Builder().build());
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        RemoteModelManager manager = RemoteModelManager.getInstance();
        Task<Void> source = manager.download(model(options.sourceLanguage), conditions);
        if (!source.isSuccessful()) {
            return source;
        }
        return manager.download(model(options.targetLanguage), conditions);
    }

    public Task<String> translate(String text) {
        RemoteModelManager manager = RemoteModelManager.getInstance();
        if (!manager.isModelDownloaded(model(options.sourceLanguage)).getResult()
                || !manager.isModelDownloaded(model(options.targetLanguage)).getResult()) {
            return Tasks.forException(new IllegalStateException("The translation model is not downloaded"));
        }
        Map<String, String> glossary = null;
        if ("en".equals(options.sourceLanguage) && "ur".equals(options.targetLanguage)) {
            glossary = EN_UR;
        } else if ("ur".equals(options.sourceLanguage) && "en".equals(options.targetLanguage)) {
            glossary = UR_EN;
        }
        if (glossary == null) {
            return Tasks.forResult(text);
        }
        Matcher words = WORD.matcher(text);
        StringBuffer out = new StringBuffer();
        while (words.find()) {
            String known = glossary.get(words.group().toLowerCase(Locale.ROOT));
            words.appendReplacement(out, Matcher.quoteReplacement(known != null ? known : words.group()));
        }
        words.appendTail(out);
        return Tasks.forResult(out.toString());
    }

    /** The glossary is static, so a closed translator has nothing to release. */
    public void close() {
    }

    private static TranslateRemoteModel model(String language) {
        return new TranslateRemoteModel.Builder(language).build();
    }
}
