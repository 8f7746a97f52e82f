/*
 * Creates an interstitial ad for the unit id in string resources, starts loading it and keeps it
 * in a field that getAd hands to callers. showAdd only starts a load; showing the ad is left to
 * whoever calls getAd. A listener reuses the same request to load again after closes, failed
 * loads, opens and app exits.
 */
package com.example.admin.videotomp3.ads;

import android.content.Context;

import com.example.admin.videotomp3.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstialClass {
    /**
     * Replaced on each adsDisplay call, so getAd returns null until adsDisplay or showAdd has run
     * once.
     */
    InterstitialAd mInterstitialAd;
    public void showAdd(final Context context){
        adsDisplay(context);
    }

    public void adsDisplay(Context context) {

        // Built once here and reused by every reload in the listener below.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.intitstial_ad_unit_id));
        mInterstitialAd.loadAd(adRequest);
        // Request a new ad on every ad event but a finished load, which keeps the ready ad
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(adRequest);
                super.onAdClosed();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                mInterstitialAd.loadAd(adRequest);
                super.onAdFailedToLoad(i);
            }
            @Override
            public void onAdLeftApplication() {
                mInterstitialAd.loadAd(adRequest);
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                mInterstitialAd.loadAd(adRequest);
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

    }
    public InterstitialAd getAd(){
        return mInterstitialAd;
    }
}
