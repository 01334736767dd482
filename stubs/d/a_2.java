// Stand-in for the obfuscated base activity d.a_2 (an AppCompat activity base class in the
// original app). This is a stand-in: it adds nothing to androidx's AppCompatActivity.
package d;

public class a_2 extends androidx.appcompat.app.AppCompatActivity {}
