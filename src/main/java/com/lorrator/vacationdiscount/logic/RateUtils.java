/*
 * Decides when to ask for a store rating and opens the store listing. isRated and shownCount live
 * in the default preferences through loadData and saveData; showRateDialogIfNeed advances
 * shownCount through stages tied to how many endings are opened, and rateApp marks the app rated
 * so no later prompt appears.
 */
package com.lorrator.vacationdiscount.logic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class RateUtils {

    static boolean isRated;
    /**
     * Stages 0 to 3 may prompt; 4 and above never do.
     */
    static int shownCount; // этап показа диалога оценки

    static class RatePropertyKey {
        static String isRated = "isRated";
        static String shownCount = "shownCount";
    }

    public static void loadData() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.context);
        isRated = sharedPreferences.getBoolean(RatePropertyKey.isRated, false);
        shownCount = sharedPreferences.getInt(RatePropertyKey.shownCount, 0);
    }

    public static void saveData() {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(Utils.context).edit();
        sharedPreferencesEditor.putBoolean(RatePropertyKey.isRated, isRated);
        sharedPreferencesEditor.putInt(RatePropertyKey.shownCount, shownCount);
        sharedPreferencesEditor.commit();
    }

    /**
     * Stage 0 prompts on a good ending, or on a bad one once at least two bad endings were
     * reached; stages 1, 2 and 3 need a good ending with at least 1, 5 and 10 endings opened. A
     * good ending at stage 0 advances the stage twice, 0 to 2, so the next prompt waits for 5
     * endings. Returns true only when a prompt was scheduled.
     */
    public static boolean showRateDialogIfNeed(boolean goodEnd) {
        if (RateUtils.isRated || Progress.shared.isLoading) return false;
        switch (shownCount) {
            case 0:
                if (goodEnd) {
                    shownCount += 1;
                }
                else if (Progress.shared.badEndsCount < 2) return false;
                break;
            case 1:
                if (goodEnd && Progress.shared.endsOpened.size() >= 1) break;
                else return false;
            case 2:
                if (goodEnd && Progress.shared.endsOpened.size() >= 5) break;
                else return false;
            case 3:
                if (goodEnd && Progress.shared.endsOpened.size() >= 10) break;
                else return false;
            default:
                return false;
        }
        // Prompt waits 3 s after a good ending and 1.5 s after a bad one, posted to the main
        // thread.
        long delay = 3000;
        if (!goodEnd) delay = 1500;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Dialogs.rate();
            }
        }, delay);
        shownCount += 1;
        saveData();

        return true;
    }

    public static void rateApp(Activity activity) {
        // Marked before leaving, so prompts stop.
        RateUtils.isRated = true;
        saveData();
        goToStore(activity, activity.getPackageName());
    }

    private static void goToStore(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Uri webpage = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // The store opens as its own task and is not kept in history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, webpage));
        }
    }

    /**
     * Same store flow, but for a fixed package other than this app.
     */
    public static void goToWaveOfFearStore(Activity activity) {
        goToStore(activity, "com.lorrator.waveoffear");
    }

}
