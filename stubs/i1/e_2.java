// Stand-in for i1.e_2, the image loader's entry point (e_2.q(context).s(resource).q(w, h).m(view)).
// This is a stand-in: it hands every call on to Glide (Glide.with(context).load(resource)
// .override(width, height).into(view)).
package i1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public final class e_2 {

    private e_2() {
    }

    // The request manager for a context
    public static Requests q(Context context) {
        return new Requests(Glide.with(context));
    }

    public static final class Requests {
        private final RequestManager manager;

        Requests(RequestManager manager) {
            this.manager = manager;
        }

        // A request for a drawable resource
        public Request s(int resource) {
            return new Request(manager.load(resource));
        }
    }

    public static final class Request {
        private RequestBuilder<Drawable> builder;

        Request(RequestBuilder<Drawable> builder) {
            this.builder = builder;
        }

        // The size to load the image at
        public Request q(int width, int height) {
            builder = builder.override(width, height);
            return this;
        }

        // Puts the image into the view
        public void m(ImageView view) {
            builder.into(view);
        }
    }
}
