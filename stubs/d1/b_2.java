// Stand-in for d1.b_2, the material dialog library's "which button" enum. This is a stand-in:
// it names the three buttons of the dialog built by d1.f_2.
package d1;

public enum b_2 {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
