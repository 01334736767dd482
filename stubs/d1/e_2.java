// Stand-in for d1.e_2, the material dialog library's gravity enum, used for stacked buttons.
// This is a stand-in: d1.f_2.d_2.a accepts it; the host's AlertDialog places its own buttons.
package d1;

public enum e_2 {
    CENTER
}
