// Stand-in for ML Kit's RemoteModelManager: keeps the "downloaded" models as marker files under
// the app's files dir (mlkit_models/<model name>). A download needs a connected network, and Wi-Fi
// when the conditions require it, as ConnectivityManager reports the active network; otherwise
// it fails. Nothing is fetched: the stand-in's models ship inside it.
package com.google.mlkit.common.model;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;

public class RemoteModelManager {

    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Boolean> isModelDownloaded(RemoteModel model) {
        return Tasks.forResult(marker(model).exists());
    }

    public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        File marker = marker(model);
        if (marker.exists()) {
            return Tasks.forResult(null);
        }
        ConnectivityManager cm = (ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return Tasks.forException(new IllegalStateException("No network to download " + model.getModelName()));
        }
        if (conditions.isWifiRequired() && network.getType() != ConnectivityManager.TYPE_WIFI) {
            return Tasks.forException(new IllegalStateException("Wi-Fi is required to download " + model.getModelName()));
        }
        try {
            marker.getParentFile().mkdirs();
            marker.createNewFile();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    private static File marker(RemoteModel model) {
        File dir = new File(ActivityThread.currentApplication().getFilesDir(), "mlkit_models");
        return new File(dir, model.getModelName());
    }
}
