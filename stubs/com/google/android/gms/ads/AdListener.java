/* Stand-in for the Google Mobile Ads SDK (stubs/): ad services are not rebuilt here, so no ad ever loads or shows. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
