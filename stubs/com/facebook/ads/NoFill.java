/* Stand-in for the Facebook Audience Network SDK: with no network, every load ends in NO_FILL, reported later on the main looper as the SDK does. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

class NoFill {
    static void report(Runnable deliver) {
        new Handler(Looper.getMainLooper()).post(deliver);
    }
}
