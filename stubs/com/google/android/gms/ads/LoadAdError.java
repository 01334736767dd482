// Stand-in for com.google.android.gms.ads.LoadAdError, the ads SDK's error for an ad that failed to
// load. This is a stand-in: an ad error (AdError) with a code and a message; the placeholder ads always load, so nothing in the
// stand-ins makes one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    @Override
    public String toString() {
        return "Ad failed to load (code " + code + "): " + message;
    }
}
