// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd, the ads SDK's interstitial
// (full-screen) ad. This is a stand-in: loading
// always succeeds (answered on the main looper) and needs no network; showing opens a full-screen
// android.app.Dialog with a solid-colour placeholder reading "Ad — tap to close". It reports
// showed and impression just after the dialog is on screen, and dismissed when it is closed (a tap, or
// back/cancel). An ad is shown once; a second show reports that it failed to show.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback callback;
    private boolean used;

    private InterstitialAd() {
    }

    // Loads an interstitial for the ad unit and answers the load callback
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        if (loadCallback == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    // Sets the callback of the full-screen content
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    // Shows the ad over the activity
    public void show(Activity activity) {
        if (used) {
            failToShow(1, "The ad has already been shown");
            return;
        }
        if (activity == null || activity.isFinishing()) {
            failToShow(2, "There is no activity to show the ad in");
            return;
        }
        used = true;

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad — tap to close");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.parseColor("#3F51B5"));
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(placeholder);
        dialog.setCancelable(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Reported a moment after the placeholder is up, as a full-screen ad reports it
                // once its own screen has started
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAdShowedFullScreenContent();
                            callback.onAdImpression();
                        }
                    }
                });
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null)
                    callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
    }

    private void failToShow(int code, String message) {
        if (callback != null)
            callback.onAdFailedToShowFullScreenContent(new AdError(code, message));
    }
}
