// Stand-in for Google Play services' MobileAds: an ad service is not rebuilt, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here, while the real call sets up the Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
