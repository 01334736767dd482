// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback, the ads SDK's
// load callback of an interstitial (InterstitialAd). This is a stand-in: loaded or failed, each doing nothing unless overridden.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    // The interstitial was loaded
    public void onAdLoaded(InterstitialAd ad) {
    }

    // The interstitial failed to load
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
