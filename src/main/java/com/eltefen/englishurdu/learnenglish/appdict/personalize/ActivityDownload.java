/*
 * Lets the user fetch three offline models (synonyms, antonyms, thesaurus) into the app's external
 * files folder through the system DownloadManager, one download at a time. A tap on a row's button
 * records that row in clickedModel and passes through the storage-permission check. If the
 * permission is denied, the user gets a rationale dialog or a link to settings, whose results come
 * back later. The flow then reaches the matching download method, which swaps the button for a
 * spinner and enqueues the request. A background thread polls the download and clears the
 * downloading flag, and the completion receiver, registered in onCreate and unregistered in
 * onDestroy, restores the row's icon from whether the model's file exists and resets clickedModel
 * to -1.
 */
package com.eltefen.englishurdu.learnenglish.appdict.personalize;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity;
import com.eltefen.englishurdu.learnenglish.appdict.utils.NetworkUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class ActivityDownload extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbarSetting;
    /**
     * Buttons and progress bars are paired by suffix: no suffix is the synonyms row (index 0), 1
     * the antonyms row and 2 the thesaurus row, matching the values of clickedModel.
     */
    private AppCompatImageView btnDownloadModel;
    private AppCompatImageView btnDownloadModel1;
    private AppCompatImageView btnDownloadModel2;
    private ProgressBar pbDownloadModel;
    private ProgressBar pbDownloadModel1;
    private ProgressBar pbDownloadModel2;

    private AdView mAdView;
    private Context context;
    /**
     * Same object as context, held as an Activity for the permission request and for reading the
     * package name in the settings link.
     */
    private Activity activity = ActivityDownload.this;
    /**
     * Request code for the app-details settings screen, matched in onActivityResult to recheck the
     * permission after the user returns.
     */
    public final int REQUEST_SETTINGS = 106;
    private ConstraintLayout layoutParent;
    /**
     * Id returned by enqueue; the receiver and the polling thread act only on this one download,
     * and each new enqueue overwrites it.
     */
    private long downloadID;
    /**
     * Destination of each model; whether this file exists on disk is what marks a model as
     * downloaded, both for the icons and for the "Already exists" check.
     */
    private File dirSynonym;
    private File dirAntonym;
    private File dirThesaurus;

    /**
     * True from a successful enqueue until the polling thread sees success, a pause or a vanished
     * row, or the receiver fires; every download method refuses to start while it is set. It is
     * written both from the background thread and from the UI thread.
     */
    private boolean downloading = false;
    /**
     * Row of the current request: 0 synonyms, 1 antonyms, 2 thesaurus, -1 none; set by onClick and
     * read by the dispatch, the destination choice and the completion handler.
     */
    private int clickedModel = -1;


    /**
     * Handles DownloadManager's completion broadcast; the icon is chosen from whether the file now
     * exists rather than from the broadcast itself, so a download that ended without writing the
     * file shows the download icon again.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            // Defaults to -1 when the broadcast carries no id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completions of downloads started elsewhere, or of an earlier download from this
            // screen whose id was overwritten, fail this match and are ignored.
            if(downloadID == id) {

                // Only the row recorded in clickedModel is restored; at -1 no row changes, but
                // both flags are still reset below.
                if(clickedModel == 0) {
                    pbDownloadModel.setVisibility(View.GONE);
                    btnDownloadModel.setVisibility(View.VISIBLE);
                    if(dirSynonym.exists())
                        btnDownloadModel.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_download_complete));
                    else
                        btnDownloadModel.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_file_download));
                }
                else if(clickedModel == 1) {
                    pbDownloadModel1.setVisibility(View.GONE);
                    btnDownloadModel1.setVisibility(View.VISIBLE);
                    if(dirAntonym.exists())
                        btnDownloadModel1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_download_complete));
                    else
                        btnDownloadModel1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_file_download));
                }
                else if(clickedModel == 2) {
                    pbDownloadModel2.setVisibility(View.GONE);
                    btnDownloadModel2.setVisibility(View.VISIBLE);
                    if(dirThesaurus.exists())
                        btnDownloadModel2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_download_complete));
                    else
                        btnDownloadModel2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_file_download));
                }

                // Resetting both lets the next tap start a download and choose a new row.
                downloading = false;
                clickedModel = -1;
            }
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        context = this;

        mAdView = findViewById(R.id.adViewBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        toolbarSetting = findViewById(R.id.toolbarSetting);
        toolbarSetting.setNavigationOnClickListener(v -> ActivityDownload.this.finish());

        layoutParent = findViewById(R.id.layoutParent);

        // All three paths sit under getExternalFilesDir(null), the app-specific external folder,
        // inside a dot-prefixed directory; the download methods build the same three paths again.
        dirSynonym = new File(this.getExternalFilesDir(null), ".offline_models/synonyms");
        dirAntonym = new File(this.getExternalFilesDir(null), ".offline_models/antonyms");
        dirThesaurus = new File(this.getExternalFilesDir(null), ".offline_models/thesaurus");


        btnDownloadModel = findViewById(R.id.btn_download_model);
        btnDownloadModel1 = findViewById(R.id.btn_download_model1);
        btnDownloadModel2 = findViewById(R.id.btn_download_model2);
        pbDownloadModel = findViewById(R.id.pb_download_model);
        pbDownloadModel1 = findViewById(R.id.pb_download_model1);
        pbDownloadModel2 = findViewById(R.id.pb_download_model2);

        // Initial icons: the done icon for each model whose file already exists, otherwise the
        // download icon; a download finished while the screen was closed shows up here.
        if(dirSynonym.exists())
            btnDownloadModel.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_download_complete));
        else
            btnDownloadModel.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_file_download));

        if(dirAntonym.exists())
            btnDownloadModel1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_download_complete));
        else
            btnDownloadModel1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_file_download));

        if(dirThesaurus.exists())
            btnDownloadModel2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_download_complete));
        else
            btnDownloadModel2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_file_download));

        // Registered only while this activity exists, so a download that completes after the
        // screen closes updates no views, and its result is picked up from disk on the next
        // onCreate.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        setClickListeners();
    }


    /**
     * Builds a request for strURL titled modelName in the system notification, sends it to the
     * path chosen by clickedModel, enqueues it and starts a thread that polls its status;
     * clickedModel must already hold the row before this is called.
     */
    private void beginDownload(String strURL, String fileName, String modelName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(strURL))
                .setTitle(modelName)
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        // The destination is picked from clickedModel, so for synonyms (0) the file lands exactly
        // at dirSynonym, the path later tested by exists().
        if(clickedModel == 0)
            request.setDestinationUri(Uri.fromFile(dirSynonym));
        else if(clickedModel == 1)
            request.setDestinationUri(Uri.fromFile(dirAntonym));
        else if(clickedModel == 2)
            request.setDestinationUri(Uri.fromFile(dirThesaurus));


        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            try {
                // enqueue returns the id matched by the receiver and by the polling query;
                // downloading is set only after enqueue returns, so an exception here leaves the
                // flag false.
                downloadID = manager.enqueue(request);
                downloading = true;
                // Poll the download until it is cancelled, paused or finished
                new Thread(() -> {
                    int bytes_downloaded = 0;
                    int bytes_total = 0;

                    DownloadManager.Query query = new DownloadManager.Query();
                    // Restricts the query to this download's single row.
                    query.setFilterById(downloadID);
                    // Each pass runs one query and stops once an exit below clears downloading;
                    // the receiver clearing the flag on the UI thread also ends the loop at its
                    // next check.
                    while ( downloading )  {

                        Cursor cursor = manager.query(query);
                        // No row means the download was removed from DownloadManager, for example
                        // cancelled from the notification, so polling ends.
                        if(cursor.getCount() == 0) {
                            downloading = false;
                            cursor.close();
                            Log.d("status", "CANCELLED");
                            return;
                        }
                        cursor.moveToFirst();
                        // A paused download, such as one waiting for a network, also ends polling;
                        // downloadID is unchanged, so a later completion broadcast for it still
                        // reaches the receiver.
                        if(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PAUSED) {
                            downloading = false;
                            cursor.close();
                            Log.d("status", "NO WIFI");
                            return;
                        }

                        bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        // Success ends the loop after this pass; any other status, including
                        // failure, keeps it polling until the receiver clears downloading.
                        if(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                            downloading = false;
                        cursor.close();
                    }
                }).start();
            } catch (Exception ex) {
                // A failed enqueue is reported by toast; downloading stays false, so another tap
                // can retry.
                ex.printStackTrace();
                Toast.makeText(context, "Unable to download, please try later", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private String statusMessage(Cursor c) {
        String msg = "";

            switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_FAILED:
                    downloading = false;
                    msg = "Download failed!";
                    break;
                case DownloadManager.STATUS_PAUSED:
                    msg = "Download paused!";
                    break;
                case DownloadManager.STATUS_PENDING:
                    msg = "Download pending!";
                    break;
                case DownloadManager.STATUS_RUNNING:
                    msg = "Download in progress!";
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    msg = "Download complete!";
                    break;
                default:
                    msg = "Download is nowhere in sight";
                    break;
            }
        return msg;
    }


    private void myThread() {

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!downloading) {
                                    if (dirSynonym.exists())
                                        btnDownloadModel.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_download_complete));
                                    else
                                        btnDownloadModel.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_file_download));

                                    if (dirAntonym.exists())
                                        btnDownloadModel1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_download_complete));
                                    else
                                        btnDownloadModel1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_file_download));

                                    if (dirThesaurus.exists())
                                        btnDownloadModel2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_download_complete));
                                    else
                                        btnDownloadModel2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_file_download));
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        t.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(onDownloadComplete);
    }

    private void setClickListeners() {
        btnDownloadModel.setOnClickListener(this);
        btnDownloadModel1.setOnClickListener(this);
        btnDownloadModel2.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        Log.d("cam", "reqCode " + requestCode);
        // Code 1 is used both by checkWritePermission and by the dialog's Allow button below, so a
        // retry from the dialog lands here again.
        if (requestCode == 1) {

            // Rechecks the permission instead of reading grantResults; when granted, downloadModel
            // continues with the row still held in clickedModel.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                downloadModel();
            }
            else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // True when the user denied without asking never to be asked again, so the
                    // request can be repeated from the dialog; false after a permanent denial,
                    // when only the system settings can grant it and the snackbar links there.
                    boolean isWrite = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(isWrite) {
                        if(context != null) {
                            new AlertDialog.Builder(context)
                                    .setMessage("Storage permission is required to save file")
                                    .setPositiveButton("Allow", ( di, i ) -> requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1))
                                    .setNegativeButton("Cancel", ( dialog, i ) -> dialog.dismiss())
                                    .create()
                                    .show();
                        }
                    }
                    else{
                        Snackbar snackbar = Snackbar.make(layoutParent, "Allow Storage Permission", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (activity == null) {
                                    return;
                                }
                                Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A "package" URI with this app's package name opens this app's
                                // details page.
                                myAppSettings.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                // The return is handled in onActivityResult under
                                // REQUEST_SETTINGS.
                                startActivityForResult(myAppSettings, REQUEST_SETTINGS);
                            }
                        });
                        snackbar.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, @Nullable Intent data ) {
        // resultCode is not used; the permission itself is checked, and if granted the download
        // resumes for the row kept in clickedModel.
        if (requestCode == REQUEST_SETTINGS) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permissions granted", Toast.LENGTH_SHORT).show();
                downloadModel();
            } else
                Toast.makeText(context, "Permissions not granted", Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gate before every download: either asks for storage write permission, whose answer arrives
     * in onRequestPermissionsResult under code 1, or calls downloadModel directly.
     */
    private void checkWritePermission() {
        // Below API 23 the permission is granted at install time, and from API 29 the app's own
        // folder needs none, so the download starts straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        else
            downloadModel();
    }

    /**
     * Dispatches on clickedModel; at -1 or any other value nothing happens.
     */
    private void downloadModel() {
        if(clickedModel == 0)
            downloadSynonym();
        else if(clickedModel == 1)
            downloadAntonym();
        else if(clickedModel == 2)
            downloadThesaurus();
    }

    /**
     * The three download methods differ only in URL resource, path, row views and title: each
     * refuses while a download runs, when the model file already exists, or when offline, each
     * with its own toast, and otherwise swaps the button for the spinner before enqueuing.
     */
    private void downloadSynonym() {

        Log.d("status", "download method " + clickedModel);
        String url = context.getResources().getString(R.string.url_synonym);
        // Same path as dirSynonym, built again here.
        File offlMod = new File(this.getExternalFilesDir(null), ".offline_models/synonyms");
        if (!downloading) {
            if (!offlMod.exists()) {
                if (NetworkUtil.isConnected(context)) {
                    Toast.makeText(context, "Downloading", Toast.LENGTH_SHORT).show();
                    // The button stays hidden until the completion receiver makes it visible
                    // again.
                    btnDownloadModel.setVisibility(View.GONE);
                    pbDownloadModel.setVisibility(View.VISIBLE);
                    // Only reached with clickedModel 0, so beginDownload writes to dirSynonym;
                    // "synonyms" becomes the notification title.
                    beginDownload(url, ".offline_models/", "synonyms");
                } else
                    Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context, "Already exists", Toast.LENGTH_SHORT).show();

        } else
            Toast.makeText(context, "Please wait, download in process", Toast.LENGTH_SHORT).show();
    }
    /**
     * Antonym counterpart of downloadSynonym: uses url_antonym, the antonyms path, the second
     * row's views and clickedModel 1.
     */
    private void downloadAntonym() {

        Log.d("status", "download method " + clickedModel);
        String url = context.getResources().getString(R.string.url_antonym);
        File offlMod = new File(this.getExternalFilesDir(null), ".offline_models/antonyms");
        if (!downloading) {
            if (!offlMod.exists()) {
                if (NetworkUtil.isConnected(context)) {
                    Toast.makeText(context, "Downloading", Toast.LENGTH_SHORT).show();
                    btnDownloadModel1.setVisibility(View.GONE);
                    pbDownloadModel1.setVisibility(View.VISIBLE);
                    beginDownload(url, ".offline_models/", "antonyms");
                } else
                    Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context, "Already exists", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(context, "Please wait, download in process", Toast.LENGTH_SHORT).show();
    }
    /**
     * Thesaurus counterpart of downloadSynonym: uses url_thesaurus, the thesaurus path, the third
     * row's views and clickedModel 2.
     */
    private void downloadThesaurus() {

        Log.d("status", "download method " + clickedModel);
        String url = context.getResources().getString(R.string.url_thesaurus);
        File offlMod = new File(this.getExternalFilesDir(null), ".offline_models/thesaurus");
        if (!downloading) {
            if (!offlMod.exists()) {
                if (NetworkUtil.isConnected(context)) {
                    Toast.makeText(context, "Downloading", Toast.LENGTH_SHORT).show();
                    btnDownloadModel2.setVisibility(View.GONE);
                    pbDownloadModel2.setVisibility(View.VISIBLE);
                    beginDownload(url, ".offline_models/", "thesaurus");
                } else
                    Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context, "Already exists", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(context, "Please wait, download in process", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick( View v ) {
        // Each button records its model index first, because the permission flow can finish
        // asynchronously and then reads clickedModel. While a download runs clickedModel stays its
        // row, which the completion receiver restores; the tap is then refused.
        switch ( v.getId() ) {

            case R.id.btn_download_model:
                // Example: a tap on row 1 while row 0 is downloading leaves clickedModel at 0, so
                // the dispatch reaches downloadSynonym, which sees downloading set and shows
                // "Please wait, download in process".
                if (!downloading) clickedModel = 0;
                checkWritePermission();
                break;

            case R.id.btn_download_model1:
                if (!downloading) clickedModel = 1;
                checkWritePermission();
                break;

            case R.id.btn_download_model2:
                if (!downloading) clickedModel = 2;
                checkWritePermission();
                break;
        }
    }

}
