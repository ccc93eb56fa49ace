/*
 * Plays one YouTube video full screen, taking the video id from the launching intent's "url"
 * extra. onCreate sets the window flags, reads the id and starts initializing the player view with
 * the key from resources. The player library then calls back either onInitializationSuccess, which
 * loads the video, or onInitializationFailure. A recoverable failure shows the library's error
 * dialog, and the dialog's result comes back through onActivityResult, which runs initialization
 * again on the same view.
 */
package com.eltefen.englishurdu.learnenglish.appdict.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.eltefen.englishurdu.learnenglish.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class ActivityYoutubePlayer extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Filled from the "url" extra in onCreate before initialization starts; stays null when the
     * extra is missing, and loadVideo then receives that null.
     */
    String vidId = null;
    /**
     * Request code given to the error dialog; onActivityResult matches on it to know the result
     * came from that dialog.
     */
    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        try {
            // Full screen hides the status bar and keep-screen-on stops the display sleeping
            // during playback; a failure here is only logged so the activity still opens.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){
            e.printStackTrace();
        }
        vidId = getIntent().getStringExtra("url");
        youTubeView = (YouTubePlayerView) findViewById(R.id.yt_player);
        try {
            // Passing this activity as the listener sends the outcome to the two onInitialization
            // callbacks below.
            youTubeView.initialize(getString(R.string.youtube_key), ActivityYoutubePlayer.this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        player.setFullscreen(true);

        // When the player restored its own state it keeps playing, and calling loadVideo would
        // restart the video.
        if (!wasRestored) {
            player.loadVideo(vidId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            try {
                // When the player service can't be reached, the YouTube app is launched directly;
                // if launching throws, the toast asks the user to open that app.
                if (errorReason.toString().equalsIgnoreCase("ERROR_CONNECTING_TO_SERVICE")) {
                    try {
                        Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                        startActivity(launchIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Please open youtube application once", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any other non-recoverable failure is shown through the player_error format
                    // string filled with the result's name.
                    String errorMessage = String.format(getString(R.string.player_error), errorReason.toString());
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Initializes again after the dialog returns, whatever its result code.
            getYouTubePlayerProvider().initialize(getString(R.string.youtube_key), this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    @Override
    public void onDestroy() {
        if(youTubeView != null) {
            youTubeView = null;
        }
        super.onDestroy();
    }
}
