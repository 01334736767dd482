// Stand-in for com.google.android.gms.ads.AdListener, the ads SDK's banner ad listener. This is a
// stand-in: the events a banner (AdView) reports, each doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    // The ad's screen was closed
    public void onAdClosed() {
    }

    // The ad opened a screen over the app
    public void onAdOpened() {
    }

    // The ad was clicked
    public void onAdClicked() {
    }

    // The ad made an impression
    public void onAdImpression() {
    }

    // The ad was loaded
    public void onAdLoaded() {
    }

    // The ad failed to load
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
