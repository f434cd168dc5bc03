/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): there is nothing to connect to here. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
