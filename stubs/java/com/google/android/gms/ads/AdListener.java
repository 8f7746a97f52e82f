/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (the ads service is not rebuilt): the
 * callbacks the app overrides, each doing nothing here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
