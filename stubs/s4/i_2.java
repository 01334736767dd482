// Stand-in for s4.i_2, the tasks library's asynchronous task. This is a stand-in: a task that is
// already complete when made, successfully or not; its completion listeners run posted to the
// main looper.
package s4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class i_2<T> {

    private final boolean successful;

    public i_2(boolean successful) {
        this.successful = successful;
    }

    // Runs the listener on completion, unless the activity is gone by then
    public void b(final Activity activity, final d_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.isDestroyed())
                    return;
                listener.a(i_2.this);
            }
        });
    }

    // Whether the task succeeded
    public boolean o() {
        return successful;
    }
}
