// Stand-in for z2.c_2, the ads SDK's banner ad listener. This is a stand-in: the events a banner
// (com.google.android.gms.ads.AdView) reports, each doing nothing unless overridden.
package z2;

public abstract class c_2 {

    // The ad's screen was closed
    public void e() {
    }

    // The ad opened a screen over the app
    public void n() {
    }

    // The ad was clicked
    public void h() {
    }

    // The ad made an impression
    public void c0() {
    }

    // The ad was loaded
    public void i() {
    }

    // The ad failed to load
    public void g(k_2 error) {
    }
}
