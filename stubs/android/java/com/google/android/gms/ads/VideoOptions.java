// Stand-in for Google Mobile Ads' VideoOptions: video settings of a native ad. The stand-in's
// native ads have no video, so the settings are taken and not kept.
package com.google.android.gms.ads;

public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
