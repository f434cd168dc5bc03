/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): initialisation keeps the app id. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    public static String getAppId() {
        return appId;
    }
}
