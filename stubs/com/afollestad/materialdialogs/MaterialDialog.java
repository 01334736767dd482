// Stand-in for com.afollestad.materialdialogs.MaterialDialog, the material-dialogs library's
// dialog (with its Builder and its callbacks SingleButtonCallback and ListCallback). Maven Central
// serves the library (core 0.9.6.0), but it is built on the old support library, whose
// support-compat holds the same classes as androidx core (android.support.v4.app.
// INotificationSideChannel and others), so it cannot sit beside this androidx build. This is a
// stand-in: it builds and shows the host's own android.app.AlertDialog (title in its colour,
// message, list items, custom view, the three buttons in their colours, cancelable, dismiss
// listener). A button or list-item tap runs its callback and then closes the dialog.
package com.afollestad.materialdialogs;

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

public class MaterialDialog {

    // Callback of one of the three buttons
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    // Callback of a list item
    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int index, CharSequence text);
    }

    private AlertDialog dialog;

    private MaterialDialog() {
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    // Builder: every setter returns the builder, show() builds and shows the dialog
    public static class Builder {
        private final Activity activity;

        private CharSequence title;
        private CharSequence content;
        private CharSequence[] items;
        private View customView;
        private CharSequence positiveText, neutralText, negativeText;
        private Integer titleColor, positiveColor, neutralColor, negativeColor;
        private SingleButtonCallback onPositive, onNeutral, onNegative;
        private ListCallback onItem;
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        // Colours: title, positive, neutral, negative
        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder neutralColor(int color) {
            neutralColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        // Title and content
        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            content = activity.getText(contentRes);
            return this;
        }

        // Button texts: positive, negative, neutral
        public Builder positiveText(int textRes) {
            positiveText = activity.getText(textRes);
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = activity.getText(textRes);
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder neutralText(int textRes) {
            neutralText = activity.getText(textRes);
            return this;
        }

        public Builder neutralText(CharSequence text) {
            neutralText = text;
            return this;
        }

        // Button callbacks: positive, negative, neutral
        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        // Custom view, from a layout or given
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            return customView(LayoutInflater.from(activity).inflate(layoutRes, null), wrapInScrollView);
        }

        public Builder customView(View view, boolean wrapInScrollView) {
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
        public Builder items(Collection<? extends CharSequence> titles) {
            items = titles.toArray(new CharSequence[0]);
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            onItem = callback;
            return this;
        }

        // Stacking behaviour and the gravity of stacked buttons: accepted and left to the host,
        // whose AlertDialog button bar stacks its buttons itself when they do not fit side by side
        public Builder stackingBehavior(StackingBehavior behavior) {
            return this;
        }

        public Builder btnStackedGravity(GravityEnum gravity) {
            return this;
        }

        // Builds the AlertDialog, shows it and returns it
        public MaterialDialog show() {
            final MaterialDialog result = new MaterialDialog();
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
                builder.setPositiveButton(positiveText, buttonListener(result, DialogAction.POSITIVE, onPositive));
            if (negativeText != null)
                builder.setNegativeButton(negativeText, buttonListener(result, DialogAction.NEGATIVE, onNegative));
            if (neutralText != null)
                builder.setNeutralButton(neutralText, buttonListener(result, DialogAction.NEUTRAL, onNeutral));
            builder.setCancelable(cancelable);
            if (dismissListener != null)
                builder.setOnDismissListener(dismissListener);

            result.dialog = builder.create();
            if (items != null) {
                // The AlertDialog's own list: a tap runs the item callback, then closes the dialog
                final CharSequence[] shown = items;
                final ListCallback callback = onItem;
                result.dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (callback != null)
                            callback.onSelection(result, view, position, shown[position]);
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

        private static DialogInterface.OnClickListener buttonListener(final MaterialDialog result, final DialogAction which,
                final SingleButtonCallback callback) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    if (callback != null)
                        callback.onClick(result, which);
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
