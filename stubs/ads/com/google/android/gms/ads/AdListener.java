// Stand-in for the Google Mobile Ads SDK, which cannot be had here: plain, an ad never loads.
package com.google.android.gms.ads;

/**
 * Only three callbacks here; the SDK class also has onAdFailedToLoad and onAdClicked, among
 * others.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
