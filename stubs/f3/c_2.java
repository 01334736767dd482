// Stand-in for f3.c_2, the ads SDK's "initialisation complete" listener. This is a stand-in:
// com.google.android.gms.ads.MobileAds.a answers it with an f3.b_2 status.
package f3;

public interface c_2 {
    void a(b_2 status);
}
