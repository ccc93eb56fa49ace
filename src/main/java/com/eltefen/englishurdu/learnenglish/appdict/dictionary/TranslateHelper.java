/*
 * Translates text on the device with ML Kit and returns the outcome as a Task<String>. Each call
 * turns the two languages' codes into TranslatorOptions and obtains a Translator client through a
 * local LruCache. It then downloads the language model if it is missing and translates, and a
 * failed download becomes a failed task. A null language, or null or empty text, skips all of this
 * and yields an already finished task holding an empty string. The two translate methods differ
 * only in their download conditions, since translateForTranslator requires Wi-Fi. When the task
 * finishes, whether it succeeded or failed, the cache is emptied, which closes the client.
 */
package com.eltefen.englishurdu.learnenglish.appdict.dictionary;

import android.content.Context;
import android.util.LruCache;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.eltefen.englishurdu.learnenglish.R;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.ArrayList;
import java.util.List;

public class TranslateHelper {

    /**
     * Capacity of each per-call cache; because a call only ever looks up one options key, the
     * cache holds a single client at a time.
     */
    private static final int NUM_TRANSLATORS = 3;
    private static MutableLiveData<List<String>> availableModels = new MutableLiveData<>();
    private static List<String> modelCodes = new ArrayList<>();

    public static Task<String> translate(final Context context, String text,
                                  final TranslateViewModel.Language sourceLanguage,
                                  final TranslateViewModel.Language targetLanguage) {
        final TaskCompletionSource<String> thisTranslateTask = new TaskCompletionSource<>();

        // If any language is not selected or input text is empty, we won't even try to translate.
        if (sourceLanguage == null || targetLanguage == null
                || text == null || text.isEmpty()) {
            return Tasks.forResult("");
        }

        // fromLanguageTag maps the language tag from Language.getCode onto ML Kit's language code.
        final String sourceLangCode = TranslateLanguage.fromLanguageTag(sourceLanguage.getCode());
        final String targetLangCode = TranslateLanguage.fromLanguageTag(targetLanguage.getCode());
        final TranslatorOptions options =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(sourceLangCode)
                        .setTargetLanguage(targetLangCode)
                        .build();

        // A new cache is built on every call, so each call creates its own Translator client. The
        // cache holds up to three entries, any client that leaves it is closed, and it is emptied
        // once the translation has finished.
        final LruCache<TranslatorOptions, Translator> translators = new LruCache<TranslatorOptions, Translator>(NUM_TRANSLATORS) {
            @Override
            public Translator create(TranslatorOptions opt) {
                return Translation.getClient(opt);
            }

            @Override
            public void entryRemoved(
                    boolean eject,
                    TranslatorOptions opt,
                    Translator oldValue,
                    Translator newValue) {
                // Runs for each removed entry, including during the final evictAll, so every
                // client this cache created is closed.
                oldValue.close();
            }
        };

        // The first get creates the client through create, and the get inside the continuation
        // finds that same cached client instead of making a second one. addOnCompleteListener
        // returns the same task, so the caller receives the translation result while the eviction
        // runs after either success or failure.
        return translators
                .get(options)
                .downloadModelIfNeeded()
                .continueWithTask(
                        new Continuation<Void, Task<String>>() {
                            @Override
                            public Task<String> then(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    return translators.get(options).translate(text);
                                } else {
                                    Exception e = task.getException();
                                    // A task can fail or be cancelled without carrying an
                                    // exception, so an exception with the localized unknown-error
                                    // message is created to keep the returned task failed.
                                    if (e == null) {
                                        e = new Exception(context.getString(R.string.unknown_error));
                                    }
                                    return Tasks.forException(e);
                                }
                            }
                        })
                .addOnCompleteListener(task -> translators.evictAll());
    }

    /**
     * Follows the same chain as translate and differs only in the DownloadConditions passed to
     * downloadModelIfNeeded; null or empty inputs still return an empty result at once.
     */
    public static Task<String> translateForTranslator(final Context context, String text,
                                  final TranslateViewModel.Language sourceLanguage,
                                  final TranslateViewModel.Language targetLanguage) {
        final TaskCompletionSource<String> thisTranslateTask = new TaskCompletionSource<>();

        // If any language is not selected or input text is empty, we won't even try to translate.
        if (sourceLanguage == null || targetLanguage == null
                || text == null || text.isEmpty()) {
            return Tasks.forResult("");
        }

        final String sourceLangCode = TranslateLanguage.fromLanguageTag(sourceLanguage.getCode());
        final String targetLangCode = TranslateLanguage.fromLanguageTag(targetLanguage.getCode());
        final TranslatorOptions options =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(sourceLangCode)
                        .setTargetLanguage(targetLangCode)
                        .build();

        final LruCache<TranslatorOptions, Translator> translators = new LruCache<TranslatorOptions, Translator>(NUM_TRANSLATORS) {
            @Override
            public Translator create(TranslatorOptions opt) {
                return Translation.getClient(opt);
            }

            @Override
            public void entryRemoved(
                    boolean eject,
                    TranslatorOptions opt,
                    Translator oldValue,
                    Translator newValue) {
                // Closes each client as it leaves the cache, including during the evictAll on
                // completion.
                oldValue.close();
            }
        };

        // Models are only downloaded over Wi-Fi here
        DownloadConditions conditions = new DownloadConditions.Builder()
                .requireWifi()
                .build();

        return translators
                .get(options)
                .downloadModelIfNeeded(conditions)
                .continueWithTask(
                        new Continuation<Void, Task<String>>() {
                            @Override
                            public Task<String> then(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // Reuses the client made by the first get, because the entry
                                    // stays cached until the task completes.
                                    return translators.get(options).translate(text);
                                } else {
                                    Exception e = task.getException();
                                    if (e == null) {
                                        e = new Exception(context.getString(R.string.unknown_error));
                                    }
                                    return Tasks.forException(e);
                                }
                            }
                        })
                .addOnCompleteListener(task -> translators.evictAll());
    }

    /**
     * Puts the localized translate-progress string into the given view and changes nothing else.
     */
    public static void setProgressText(Context context, TextView progressTextView) {
        progressTextView.setText(context.getString(R.string.translate_progress));
    }
}
