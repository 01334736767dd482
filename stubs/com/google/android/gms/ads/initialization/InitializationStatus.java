// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus, the ads SDK's
// initialisation status. This is a stand-in: a plain status
// object with nothing to report, as the placeholder ads need no set-up.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
