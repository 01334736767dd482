// Stand-in for z2.f_2, the ads SDK's ad request (built by new f_2.a_2().c()). This is a
// stand-in: the placeholder ads need nothing from the request, so it carries nothing.
package z2;

public class f_2 {

    private f_2() {
    }

    // Builder of a request
    public static class a_2 {

        // Builds the request
        public f_2 c() {
            return new f_2();
        }
    }
}
