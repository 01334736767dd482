// Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener, the ads
// SDK's "initialisation complete" listener. This is a stand-in: MobileAds.initialize answers it
// with an InitializationStatus.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
