// Stand-in for k3.b_2, the ads SDK's load callback of an interstitial (k3.a_2). This is a
// stand-in: loaded or failed, each doing nothing unless overridden.
package k3;

import z2.k_2;

public abstract class b_2 {

    // The interstitial was loaded
    public void b(a_2 ad) {
    }

    // The interstitial failed to load
    public void a(k_2 error) {
    }
}
