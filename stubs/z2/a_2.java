// Stand-in for z2.a_2, the ads SDK's ad error. This is a stand-in: an error code and a message.
package z2;

public class a_2 {
    final int code;
    final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Ad error (code " + code + "): " + message;
    }
}
