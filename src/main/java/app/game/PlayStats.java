/*
 * Keeps play time and return counters in static fields, and loads them from the app's default
 * shared preferences and writes them back. updateMinutes adds elapsed wall-clock time to
 * minutesPlayed. saveStats calls it, so each save stores a fresh total. lastUpdate must be set
 * before either method first runs, and the StatsKeys names tie the load and save paths to the same
 * preference entries.
 */
package app.game;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorrator.vacationdiscount.logic.GameApp;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlayStats {
    /**
     * Running total in fractional minutes, restored by loadStats and increased by updateMinutes.
     */
    static float minutesPlayed;
    public static Date lastUpdate;
    /**
     * Stored and saved as plain ints; nothing in this class changes them.
     */
    public static int newGameReturns, episodeReturns, replyReturns;

    static void logEventOpenBadEnd(int blockNum, int pointNum) {

    }

    /**
     * lastUpdate must be set before the first call. Adds the time since lastUpdate and moves it on
     * by the time counted, so each stretch is counted once. Milliseconds are cut to whole seconds
     * first: 90,700 ms gives 90 s, or 1.5 minutes, and the other 700 ms go to the next call.
     */
    public static float updateMinutes() {
        Date now = new Date();
        long millis = now.getTime() - lastUpdate.getTime();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        float minutes = seconds / 60.0f;
        minutesPlayed += minutes;
        lastUpdate = new Date(lastUpdate.getTime() + TimeUnit.SECONDS.toMillis(seconds));
        return minutesPlayed;
    }

    static void logEventOpenEnd(int blockNum, int pointNum) {

    }

    static void logEventPurchase(double price, String currencyCode) {

    }

    public static void logEventRate(boolean isRateFromMenu) {

    }

    public static void logEventShareButtonPressed() {

    }

    static void logEventShowRateDialog(String answerTitle) {

    }

    static void logEventShowWaveOfFearDialog(boolean fromSettings, String answerTitle) {

    }

    static void logEventStartCheckout(double price, String currencyCode) {

    }

    public static void logEventSoundOff() {

    }

    public static void logEventMusicOff() {

    }

    public static void logGoToPointError(String error) {

    }

    /**
     * Entries that are missing read as zero, so on a first launch every counter starts at 0.
     * lastUpdate is not set here, so it must be set separately before saveStats runs.
     */
    public static void loadStats() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GameApp.context);
        minutesPlayed = settings.getFloat(StatsKeys.minutesKey, 0);
        newGameReturns = settings.getInt(StatsKeys.newGameReturnsKey, 0);
        episodeReturns = settings.getInt(StatsKeys.episodeReturnsKey, 0);
        replyReturns = settings.getInt(StatsKeys.replyReturnsKey, 0);
    }


    /**
     * Calls updateMinutes first, so the saved total includes time up to this call and lastUpdate
     * moves forward; with lastUpdate null the call throws. commit writes synchronously on the
     * calling thread, and its success result is ignored.
     */
    public static void saveStats() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GameApp.context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(StatsKeys.minutesKey, updateMinutes());
        editor.putInt(StatsKeys.newGameReturnsKey, newGameReturns);
        editor.putInt(StatsKeys.episodeReturnsKey, episodeReturns);
        editor.putInt(StatsKeys.replyReturnsKey, replyReturns);

        // Commit the edits!
        editor.commit();
    }


    /**
     * Key names shared by loadStats and saveStats; renaming one leaves the stored value behind
     * under the old name.
     */
    static class StatsKeys {
        static String minutesKey = "minutesInGame";
        static String newGameReturnsKey = "newGameReturnsCount";
        static String episodeReturnsKey = "episodeReturnsCount";
        static String replyReturnsKey = "replyReturnsCount";

    }
}
