// Stand-in for d1.o_2, the material dialog library's button stacking behaviour. This is a
// stand-in: d1.f_2.d_2.E accepts it; the host's AlertDialog stacks its buttons by itself when
// they do not fit side by side.
package d1;

public enum o_2 {
    ALWAYS
}
