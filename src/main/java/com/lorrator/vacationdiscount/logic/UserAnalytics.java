/*
 * Reports gameplay and purchase events to Crashlytics Answers and keeps play time and return
 * counters in the default SharedPreferences. All state is static: loadData restores the counters,
 * getMinutesInGame adds the session time elapsed since the previous call, and saveData writes
 * everything back. Most events are built by getCustomEventWithMainAttributes, which adds lives,
 * deaths, opened endings and minutes, with progress values read from Progress.shared. Many actions
 * log two events: a plain one carrying a single attribute and a richer one that also carries
 * purchase status from Store.shared. Price events catch any exception and report it to
 * Crashlytics, so a bad currency code never reaches the caller.
 */
package com.lorrator.vacationdiscount.logic;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Event titles and attribute names are the Russian display strings that appear in the analytics
 * dashboard.
 */
public class UserAnalytics {

    /**
     * Nothing in this class sets its first value; it must be non-null before getMinutesInGame or
     * saveData, or they throw NullPointerException.
     */
    public static Date sessionStartDate;
    /**
     * Public so game code can change them; this class only loads, saves and reports them.
     */
    public static int newGameReturnsCount,
            episodeReturnsCount,
            replyReturnsCount;
    /**
     * Running total across sessions; events read it directly, so they report the total as of the
     * last getMinutesInGame call.
     */
    static float minutesInGame;

    public static float getMinutesInGame() {
        Date current = new Date();
        // Milliseconds since the session start, which each call moves forward.
        long delta = current.getTime() - sessionStartDate.getTime();
        // toSeconds truncates, so the sub-second remainder waits for the next call. Example: 90,500
        // ms becomes 90 s, which is 1.5 minutes.
        float deltaInMinutes = (float)TimeUnit.MILLISECONDS.toSeconds(delta) / 60f;
        minutesInGame += deltaInMinutes;
        // Moving the start by the time counted means each call adds only the time since the
        // previous call, so repeated calls never double count.
        sessionStartDate = new Date(sessionStartDate.getTime() + TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(delta)));
        // Calls about one minute apart add about one minute each, keeping the total cumulative.
        return minutesInGame;
    }

    /**
     * Missing keys default to zero, and loading overwrites the in-memory values, so calling it
     * after counters changed discards those changes.
     */
    public static void loadData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utils.context);
        minutesInGame = prefs.getFloat(PropertyKey.minutesInGame, 0f);
        newGameReturnsCount = prefs.getInt(PropertyKey.newGameReturnsCount, 0);
        episodeReturnsCount = prefs.getInt(PropertyKey.episodeReturnsCount, 0);
        replyReturnsCount = prefs.getInt(PropertyKey.replyReturnsCount, 0);
    }

    public static void saveData() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Utils.context).edit();
        // Saving calls getMinutesInGame, so it also advances sessionStartDate and stores the
        // current total.
        editor.putFloat(PropertyKey.minutesInGame, getMinutesInGame());
        editor.putInt(PropertyKey.newGameReturnsCount, newGameReturnsCount);
        editor.putInt(PropertyKey.episodeReturnsCount, episodeReturnsCount);
        editor.putInt(PropertyKey.replyReturnsCount, replyReturnsCount);
        // commit writes synchronously and returns only once the values are stored.
        editor.commit();
    }


    /**
     * Returns the builder so callers can chain more attributes before logging.
     */
    static CustomEvent getCustomEventWithMainAttributes(String eventTitle) {
        return new CustomEvent(eventTitle)
                .putCustomAttribute(Attributes.livesCount, Progress.shared.lives)
                .putCustomAttribute(Attributes.deadCount, Progress.shared.badEndsCount)
                .putCustomAttribute(Attributes.endsOpenedCount, Progress.shared.endsOpened.size())
                .putCustomAttribute(Attributes.badEndsOpenedCount, Progress.shared.badEndsOpened.size())
                .putCustomAttribute(Attributes.minutesInGame, minutesInGame);
    }

    static void logCustomEvent(CustomEvent event) {

        Answers.getInstance().logCustom(event);
    }

    static void logCustomEventWithMainAttributes(String eventTitle) {
        logCustomEvent(getCustomEventWithMainAttributes(eventTitle));
    }

    /**
     * Links each event to the current purchase state, including the testing flag.
     */
    static String isPurchasedString() {
        return Store.shared.isImmortalProductPurchased() ? "Куплено" : "Нет покупки";
    }

    static void logEventViewAd() {
        logCustomEventWithMainAttributes("Просмотр видео рекламы");
    }

    public static void logEventShareButtonPressed() {
        logCustomEvent(getCustomEventWithMainAttributes("Рассказать друзьям")
                .putCustomAttribute(Attributes.purchase, isPurchasedString())
        );
    }

    public static void logEventRate(boolean isRateFromMenu) {
        // The first event records only where the rating came from; the second adds the main
        // attributes.
        logCustomEvent(
                new CustomEvent("Оценка")
                        .putCustomAttribute(Attributes.screen, isRateFromMenu ? "Из меню" : "Из диалога")
        );
        logCustomEvent(
                getCustomEventWithMainAttributes("Оценка (ВСЕ)")
                .putCustomAttribute(Attributes.purchase, isPurchasedString())
        );
    }

    static void logEventShowRateDialog(String answerTitle) {
        logCustomEvent(
                new CustomEvent("Окно оценки")
                .putCustomAttribute(Attributes.button, answerTitle)
        );
        // The answer is part of the title, so each distinct answer produces its own event name as
        // well as an attribute.
        logCustomEvent(getCustomEventWithMainAttributes("Окно оценки (" + answerTitle + ")")
                .putCustomAttribute(Attributes.purchase, isPurchasedString()));
    }

    static void logEventShowReplyDialog(String answerTitle) {
        logCustomEvent(
                new CustomEvent("Окно ответа")
                        .putCustomAttribute(Attributes.button, answerTitle)
        );
        // Unlike the rate and promo dialogs, this richer event carries no purchase status.
        logCustomEvent(getCustomEventWithMainAttributes("Окно ответа (" + answerTitle + ")"));
    }

    static void logEventShowWaveOfFearDialog(boolean fromSettings, String answerTitle) {
        // The suffix sits inside the title, so promo windows opened from settings are counted
        // under separate event names.
        String fromSettingsSuffix = fromSettings ? " (из настроек)" : "";
        logCustomEvent(
                new CustomEvent("Промо окно" + fromSettingsSuffix + " Волны страха")
                        .putCustomAttribute(Attributes.button, answerTitle)
        );
        logCustomEvent(getCustomEventWithMainAttributes("Промо окно" + fromSettingsSuffix + " Волны страха (" + answerTitle + ")")
                        .putCustomAttribute(Attributes.purchase, isPurchasedString())
        );
    }

    static void logEventStartCheckout(double price, String currencyCode) {
        try {
            // Currency.getInstance throws for an unknown or null code; the catch then also skips
            // the checkout event below.
            Answers.getInstance().logAddToCart(new AddToCartEvent()
                    .putItemPrice(BigDecimal.valueOf(price))
                    .putCurrency(Currency.getInstance(currencyCode))
                    .putCustomAttribute(Attributes.store, "Google")
            );
            Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                    .putTotalPrice(BigDecimal.valueOf(price))
                    .putCurrency(Currency.getInstance(currencyCode))
                    .putCustomAttribute(Attributes.store, "Google")
            );
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    static void logEventPurchase(double price, String currencyCode) {
        // Logged outside the try, so it is sent even when the priced purchase event fails.
        logCustomEvent(getCustomEventWithMainAttributes("Покупка")
                .putCustomAttribute(Attributes.store, "Google")
        );
        try {
            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemPrice(BigDecimal.valueOf(price))
                    .putCurrency(Currency.getInstance(currencyCode))
                    .putSuccess(true)
                    .putCustomAttribute(Attributes.store, "Google")
            );
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    static void logEventOpenEnd(int blockNum, int pointNum) {
        // For block 3 and point 7 this builds "Блок 3 - Пункт 7".
        String blockAndPoint = "Блок " + blockNum + " - Пункт " + pointNum;
        // The title carries the number of endings opened, so the second ending logs as "Happy End
        // 2"; the next event repeats the data under a fixed title for totals.
        logCustomEvent(getCustomEventWithMainAttributes("Happy End " + Progress.shared.endsOpened.size())
                .putCustomAttribute(Attributes.purchase, isPurchasedString())
                .putCustomAttribute(Attributes.blockAndPoint, blockAndPoint)
                .putCustomAttribute(Attributes.newGameReturnsCount, newGameReturnsCount)
                .putCustomAttribute(Attributes.episodeReturnsCount, episodeReturnsCount)
                .putCustomAttribute(Attributes.replyReturnsCount, replyReturnsCount)
        );
        logCustomEvent(getCustomEventWithMainAttributes("Happy End")
                .putCustomAttribute(Attributes.purchase, isPurchasedString())
                .putCustomAttribute(Attributes.blockAndPoint, blockAndPoint)
                .putCustomAttribute(Attributes.newGameReturnsCount, newGameReturnsCount)
                .putCustomAttribute(Attributes.episodeReturnsCount, episodeReturnsCount)
                .putCustomAttribute(Attributes.replyReturnsCount, replyReturnsCount)
        );
    }

    static void logEventOpenBadEnd(final int blockNum, final int pointNum) {
        String blockAndPoint = "Блок " + blockNum + " - Пункт " + pointNum;
        // Bad endings log one event, without the return counters that happy endings include.
        logCustomEvent(getCustomEventWithMainAttributes("Game Over")
                .putCustomAttribute(Attributes.purchase, isPurchasedString())
                .putCustomAttribute(Attributes.blockAndPoint, blockAndPoint));
    }

    public static void logEventMusicOff() {
        // Carries only the minutes total, not the other main attributes.
        logCustomEvent(
                new CustomEvent("Выключение музыки")
                        .putCustomAttribute(Attributes.minutesInGame, minutesInGame)
        );
    }

    public static void logEventSoundOff() {
        logCustomEvent(
                new CustomEvent("Выключение звука")
                        .putCustomAttribute(Attributes.minutesInGame, minutesInGame)
        );
    }

    /**
     * Takes a caller-supplied description, so its content depends on the calling code.
     */
    public static void logGoToPointError(String error) {
        logCustomEvent(
                new CustomEvent("Ошибка перехода")
                        .putCustomAttribute("Описание", error));
    }

    /**
     * Static and not final, so any code in the package could reassign these names.
     */
    static class Attributes {
        static String livesCount = "Количество жизней";
        static String deadCount = "Количество смертей";
        static String endsOpenedCount = "Количество открытых концовок";
        static String badEndsOpenedCount = "Количество открытых смертей";
        static String minutesInGame = "Время в игре (минуты)";
        static String purchase = "Покупка";
        static String newGameReturnsCount = "Количество возвратов к началу игры";
        static String episodeReturnsCount = "Количество возвратов к эпизоду";
        static String replyReturnsCount = "Количество возвратов к ответу";
        static String screen = "Окно";
        static String button = "Кнопка";
        static String store = "Магазин";
        static String blockAndPoint = "Блок и Пункт";
    }

    /**
     * SharedPreferences keys; renaming one makes loadData fall back to zero for previously saved
     * values.
     */
    static class PropertyKey {

        static String minutesInGame = "minutesInGame";

        static String newGameReturnsCount = "newGameReturnsCount";
        static String episodeReturnsCount = "episodeReturnsCount";
        static String replyReturnsCount = "replyReturnsCount";
    }
}
