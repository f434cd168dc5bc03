/* Stand-in for the Facebook Audience Network SDK: an interstitial that never loads by itself; only a test's own call to setLoadedForTest makes it loaded, and show() then reports it displayed and dismissed. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private AbstractAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = false;
        NoFill.report(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !loaded) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void setLoadedForTest(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }
}
