// Stand-in for Google Mobile Ads' AdRequest: the (empty) request that every ad load takes.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
