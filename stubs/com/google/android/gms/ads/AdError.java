// Stand-in for com.google.android.gms.ads.AdError, the ads SDK's ad error. This is a stand-in: an error code and a message.
package com.google.android.gms.ads;

public class AdError {
    final int code;
    final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Ad error (code " + code + "): " + message;
    }
}
