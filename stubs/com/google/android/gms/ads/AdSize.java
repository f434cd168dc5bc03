/* Stand-in for the Google Mobile Ads SDK: ad sizes. */
package com.google.android.gms.ads;

public enum AdSize {
    MEDIUM_RECTANGLE, LARGE_BANNER
}
