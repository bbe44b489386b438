// Stand-in for the Google Mobile Ads SDK, which cannot be had here: plain, an ad never loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty, unlike the SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
