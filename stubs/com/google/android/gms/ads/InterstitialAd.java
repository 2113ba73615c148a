// Stand-in for Google Mobile Ads' InterstitialAd: no ad server exists here, so no ad ever loads
// (isLoaded() is false) and the app takes its no-ad branches.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Listener never notified, unlike Google's.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
