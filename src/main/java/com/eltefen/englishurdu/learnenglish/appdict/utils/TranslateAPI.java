package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eltefen.englishurdu.learnenglish.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Online translation of a text from one language code to another ("auto" lets the service guess
 * the source). The request starts in the constructor on a background thread; its answer reaches
 * the listener on the main thread, so the listener set right after construction gets it.
 * The service is the one at R.string.url_translate: GET ?sl=from&tl=to&q=text, answering
 * {"translation": "..."}.
 */
public class TranslateAPI {

    private TranslateListener listener;

    public TranslateAPI(final String from, final String to, final String text) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String translated = null;
                String error = null;
                try {
                    translated = request(from, to, text);
                } catch (Exception e) {
                    error = e.toString();
                }
                final String result = translated;
                final String errorText = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null)
                            return;
                        if (result != null)
                            listener.onSuccess(result);
                        else
                            listener.onFailure(errorText);
                    }
                });
            }
        }).start();
    }

    public void setTranslateListener(TranslateListener listener) {
        this.listener = listener;
    }

    private static String request(String from, String to, String text) throws Exception {
        String url = appContext().getString(R.string.url_translate)
                + "?sl=" + URLEncoder.encode(from, "UTF-8")
                + "&tl=" + URLEncoder.encode(to, "UTF-8")
                + "&q=" + URLEncoder.encode(text, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + code);
            return new JSONObject(read(connection.getInputStream())).getString("translation");
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The constructor takes no Context, and MyApplication keeps none, so the string resource is
     * read through the running application that ActivityThread holds.
     */
    private static Context appContext() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }

    public interface TranslateListener {
        void onSuccess(String translatedText);

        void onFailure(String errorText);
    }
}
