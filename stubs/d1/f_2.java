// Stand-in for d1.f_2, the material dialog of the dialog library the game used (with its nested
// builder d_2 and callback interfaces h_2 and f_3). This is a stand-in: it builds and shows the
// host's own android.app.AlertDialog (title in its colour, message, list items, custom view, the
// three buttons in their colours, cancelable, dismiss listener). A button or list-item tap runs
// its callback and then closes the dialog.
package d1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;

import java.util.Collection;

public class f_2 {

    // Callback of one of the three buttons
    public interface h_2 {
        void a(f_2 dialog, b_2 which);
    }

    // Callback of a list item
    public interface f_3 {
        void a(f_2 dialog, View itemView, int index, CharSequence text);
    }

    private AlertDialog dialog;

    private f_2() {
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    // Builder: every setter returns the builder, D() builds and shows the dialog
    public static class d_2 {
        private final Activity activity;

        private CharSequence title;
        private CharSequence content;
        private CharSequence[] items;
        private View customView;
        private CharSequence positiveText, neutralText, negativeText;
        private Integer titleColor, positiveColor, neutralColor, negativeColor;
        private h_2 onPositive, onNeutral, onNegative;
        private f_3 onItem;
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener dismissListener;

        public d_2(Activity activity) {
            this.activity = activity;
        }

        // Colours: title, positive, neutral, negative
        public d_2 G(int color) {
            titleColor = color;
            return this;
        }

        public d_2 z(int color) {
            positiveColor = color;
            return this;
        }

        public d_2 s(int color) {
            neutralColor = color;
            return this;
        }

        public d_2 o(int color) {
            negativeColor = color;
            return this;
        }

        public d_2 c(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public d_2 j(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        // Title and content
        public d_2 F(CharSequence title) {
            this.title = title;
            return this;
        }

        public d_2 g(CharSequence content) {
            this.content = content;
            return this;
        }

        public d_2 e(int contentRes) {
            content = activity.getText(contentRes);
            return this;
        }

        // Button texts: positive, negative, neutral
        public d_2 B(int textRes) {
            positiveText = activity.getText(textRes);
            return this;
        }

        public d_2 C(CharSequence text) {
            positiveText = text;
            return this;
        }

        public d_2 q(int textRes) {
            negativeText = activity.getText(textRes);
            return this;
        }

        public d_2 r(CharSequence text) {
            negativeText = text;
            return this;
        }

        public d_2 u(int textRes) {
            neutralText = activity.getText(textRes);
            return this;
        }

        public d_2 v(CharSequence text) {
            neutralText = text;
            return this;
        }

        // Button callbacks: positive, negative, neutral
        public d_2 y(h_2 callback) {
            onPositive = callback;
            return this;
        }

        public d_2 w(h_2 callback) {
            onNegative = callback;
            return this;
        }

        public d_2 x(h_2 callback) {
            onNeutral = callback;
            return this;
        }

        // Custom view, from a layout or given
        public d_2 h(int layoutRes, boolean wrapInScrollView) {
            return i(LayoutInflater.from(activity).inflate(layoutRes, null), wrapInScrollView);
        }

        public d_2 i(View view, boolean wrapInScrollView) {
            if (wrapInScrollView) {
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(view);
                customView = scroll;
            } else {
                customView = view;
            }
            return this;
        }

        // List items and their callback
        public d_2 l(Collection<? extends CharSequence> titles) {
            items = titles.toArray(new CharSequence[0]);
            return this;
        }

        public d_2 n(f_3 callback) {
            onItem = callback;
            return this;
        }

        // Stacking behaviour and the gravity of stacked buttons: accepted and left to the host,
        // whose AlertDialog button bar stacks its buttons itself when they do not fit side by side
        public d_2 E(o_2 behavior) {
            return this;
        }

        public d_2 a(e_2 gravity) {
            return this;
        }

        // Builds the AlertDialog, shows it and returns it
        public f_2 D() {
            final f_2 result = new f_2();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (title != null)
                builder.setTitle(colored(title, titleColor));
            if (content != null)
                builder.setMessage(content);
            if (items != null)
                builder.setItems(items, null);
            if (customView != null)
                builder.setView(customView);
            if (positiveText != null)
                builder.setPositiveButton(positiveText, buttonListener(result, b_2.POSITIVE, onPositive));
            if (negativeText != null)
                builder.setNegativeButton(negativeText, buttonListener(result, b_2.NEGATIVE, onNegative));
            if (neutralText != null)
                builder.setNeutralButton(neutralText, buttonListener(result, b_2.NEUTRAL, onNeutral));
            builder.setCancelable(cancelable);
            if (dismissListener != null)
                builder.setOnDismissListener(dismissListener);

            result.dialog = builder.create();
            if (items != null) {
                // The AlertDialog's own list: a tap runs the item callback, then closes the dialog
                final CharSequence[] shown = items;
                final f_3 callback = onItem;
                result.dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (callback != null)
                            callback.a(result, view, position, shown[position]);
                        result.dismiss();
                    }
                });
            }
            result.dialog.show();

            // Buttons exist only once the dialog is shown
            colorButton(result.dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveColor);
            colorButton(result.dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeColor);
            colorButton(result.dialog.getButton(DialogInterface.BUTTON_NEUTRAL), neutralColor);
            return result;
        }

        private static DialogInterface.OnClickListener buttonListener(final f_2 result, final b_2 which,
                final h_2 callback) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    if (callback != null)
                        callback.a(result, which);
                    result.dismiss();
                }
            };
        }

        private static CharSequence colored(CharSequence text, Integer color) {
            if (color == null)
                return text;
            SpannableString span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }

        private static void colorButton(Button button, Integer color) {
            if (button != null && color != null)
                button.setTextColor(color);
        }
    }
}
