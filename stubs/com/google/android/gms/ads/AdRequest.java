// Stand-in for com.google.android.gms.ads.AdRequest, the ads SDK's ad request (built by
// new AdRequest.Builder().build()). This is a stand-in: the placeholder ads need nothing from the request, so it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    // Builder of a request
    public static class Builder {

        // Builds the request
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
