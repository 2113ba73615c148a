// Stand-in for Google Mobile Ads' AdListener: no ad server exists here, so no ad is ever closed.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
