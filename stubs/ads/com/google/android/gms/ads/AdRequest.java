// Stand-in for the Google Mobile Ads SDK, which cannot be had here: plain, an ad never loads.
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * This builder takes no settings, unlike the SDK's, which has methods such as addKeyword.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
