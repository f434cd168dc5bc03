/* Stand-in for the StartApp SDK (ad services are not rebuilt): with no network there is no ad to show. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }
}
