// Stand-in for the YouTube Android Player API's YouTubeBaseActivity: the activity that hosts a
// YouTubePlayerView. The stand-in's player needs nothing from its host, so it is a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
