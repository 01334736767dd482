// Stand-in for s4.d_2, the tasks library's completion listener. This is a stand-in: it hears
// that an s4.i_2 task is complete.
package s4;

public interface d_2<T> {
    void a(i_2<T> task);
}
