// Stand-in for f3.b_2, the ads SDK's initialisation status. This is a stand-in: a plain status
// object with nothing to report, as the placeholder ads need no set-up.
package f3;

public class b_2 {
}
