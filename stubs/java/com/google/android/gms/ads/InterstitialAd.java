/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (the ads service is not rebuilt): it
 * never loads an ad, so isLoaded is false, show does nothing and loadAd calls no listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
