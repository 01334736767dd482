// Stand-in for z2.j_2, the ads SDK's full-screen content callback of an interstitial (k3.a_2).
// This is a stand-in: the events a full-screen ad reports, each doing nothing unless overridden.
package z2;

public abstract class j_2 {

    // The ad was clicked
    public void a() {
    }

    // The ad was dismissed
    public void b() {
    }

    // The ad failed to show
    public void c(a_2 error) {
    }

    // The ad made an impression
    public void d() {
    }

    // The ad was shown
    public void e() {
    }
}
