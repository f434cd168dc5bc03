/* Stand-in for the Facebook Audience Network SDK: the error a load reports; no ad is served here. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
