// Stand-in for z2.k_2, the ads SDK's error for an ad that failed to load. This is a stand-in: an
// ad error (z2.a_2) with a code and a message; the placeholder ads always load, so nothing in the
// stand-ins makes one.
package z2;

public class k_2 extends a_2 {

    public k_2(int code, String message) {
        super(code, message);
    }

    @Override
    public String toString() {
        return "Ad failed to load (code " + code + "): " + message;
    }
}
