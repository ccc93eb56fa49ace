/*
 * Speaks text through a supplied TextToSpeech engine; with no engine it shows a toast and opens
 * the system speech-data install screen if any activity can handle it.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

public class HelperTTS {
    // TEXT TO SPEECH
    public static void speakWords(TextToSpeech textToSpeech, String speech, Context context) {
        try {
            if (textToSpeech != null) {
                // QUEUE_FLUSH drops anything still queued, so only the newest text plays; API 21
                // added the overload that takes a Bundle and an utterance id, both null here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textToSpeech.speak(speech, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    textToSpeech.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
                }
            } else {
                Toast.makeText(context, "Sorry!Text To Speech failed...", Toast.LENGTH_SHORT).show();
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                // Starting only when an activity resolves avoids the ActivityNotFoundException the
                // catch below would turn into a toast.
                if (context.getPackageManager().queryIntentActivities(installIntent, 0).size() != 0) {
                    context.startActivity(installIntent);
                }
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "Oops! The function is not supported in your device.", Toast.LENGTH_SHORT).show();
        }
    }

}
