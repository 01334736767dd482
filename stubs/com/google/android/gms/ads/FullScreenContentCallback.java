// Stand-in for com.google.android.gms.ads.FullScreenContentCallback, the ads SDK's full-screen
// content callback of an interstitial (InterstitialAd). This is a stand-in: the events a full-screen ad reports, each doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    // The ad was clicked
    public void onAdClicked() {
    }

    // The ad was dismissed
    public void onAdDismissedFullScreenContent() {
    }

    // The ad failed to show
    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    // The ad made an impression
    public void onAdImpression() {
    }

    // The ad was shown
    public void onAdShowedFullScreenContent() {
    }
}
