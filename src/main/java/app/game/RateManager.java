/*
 * Decides when to ask the player for a store rating and opens store pages. Rating state lives in
 * two static fields that are loaded and saved through the default shared preferences.
 * showRateIfDue compares shownCount with ending counts from GameState. When a prompt is due it
 * counts it, saves, and posts the dialog to the main thread after a delay. rateApp and
 * openOtherApp both try the store app's market URI first and fall back to a browser URL.
 */
package app.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorrator.vacationdiscount.logic.GameApp;

public class RateManager {

    /**
     * Once true, showRateIfDue returns false without showing anything.
     */
    static boolean isRated;
    /**
     * Chooses which threshold case applies next.
     */
    static int shownCount;

    public static void openOtherApp(Activity activity) {
        String id = "com.lorrator.waveoffear";
        String url = String.format("http://play.google.com/store/apps/details?id=%s", id);
        String urlMarket = String.format("market://details?id=%s", id);
        Uri appUri = Uri.parse(urlMarket);
        Uri browserUri = Uri.parse(url);

        Intent market = new Intent(Intent.ACTION_VIEW, appUri);
        // NO_HISTORY keeps the store screen off the back stack; NEW_DOCUMENT with MULTIPLE_TASK
        // opens it in a task of its own.
        market.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(market);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, browserUri));
        }
    }

    public static void loadPrefs() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GameApp.context);
        isRated = settings.getBoolean(RateKeys.isRatedKey, false);
        shownCount = settings.getInt(RateKeys.shownCountKey, 0);
    }

    public static void rateApp(Activity activity) {
        // Saved before leaving the app, so the prompt stays off even if no store page opens.
        isRated = true;
        savePrefs();
        String id = activity.getPackageName();
        String url = String.format("http://play.google.com/store/apps/details?id=%s", id);
        String urlMarket = String.format("market://details?id=%s", id);
        Uri appUri = Uri.parse(urlMarket);
        Uri browserUri = Uri.parse(url);

        Intent market = new Intent(Intent.ACTION_VIEW, appUri);
        market.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(market);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, browserUri));
        }

    }

    public static void savePrefs() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GameApp.context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RateKeys.isRatedKey, isRated);
        editor.putInt(RateKeys.shownCountKey, shownCount);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Nothing is shown once the app is rated or while GameState reports updating. Stage 0 shows
     * when forced, or unforced after at least 2 bad ends. Stages 1 to 3 show only when forced and
     * at least 1, 5 or 10 endings are open, and a shownCount of 4 or more matches no case.
     * Example: shownCount 2, 6 endings and force true shows the prompt, sets shownCount to 3 and
     * saves.
     */
    public static boolean showRateIfDue(boolean force) {
        if (!isRated && !GameState.instance.updating) {
            boolean canShow = false;
            switch (shownCount) {
                case 0: {
                    if (force) {
                        canShow = true;
                        shownCount++;
                    } else if (GameState.instance.badEndsCount >= 2)
                        canShow = true;
                }
                break;
                case 1: {
                    if (force && GameState.instance.endsOpened.size() >= 1) {
                        canShow = true;
                    }
                }
                break;
                case 2: {
                    if (force && GameState.instance.endsOpened.size() >= 5) {
                        canShow = true;
                    }
                }
                break;
                case 3: {
                    if (force && GameState.instance.endsOpened.size() >= 10) {
                        canShow = true;
                    }
                }
                break;
            }
            if (canShow) {
                shownCount++;
                savePrefs();
                //rate dialog with delay
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        GameDialogs.showRateDialog();
                    }
                }, force ? 3000 : 1500);
            }
            // True means a dialog has been scheduled, not yet shown.
            return canShow;
        }
        return false;
    }

    /**
     * Preference key names shared by loadPrefs and savePrefs.
     */
    static class RateKeys {
        static String isRatedKey = "isRated";
        static String shownCountKey = "shownCount";
    }

}
