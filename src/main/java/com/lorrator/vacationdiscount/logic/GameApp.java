package com.lorrator.vacationdiscount.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import app.game.Language;
import ui.GameListAdapter;

/**
 * App-wide helpers: the context in the chosen language, localized strings, the double-tap guard,
 * the screen size, the stored decisions and the progress dialog shown while the story restarts.
 */
public class GameApp {

    // Контекст приложения на выбранном языке
    public static Context context;

    /**
     * The pressed tint for text buttons: the story list's own onTouch, which darkens the
     * background while pressed.
     */
    public static final View.OnTouchListener buttonTouchListener = new GameListAdapter(new ArrayList<>());

    /**
     * Taps closer together than this after the last accepted one are ignored.
     */
    static final long TAP_INTERVAL_MS = 500;
    static long lastTapTime;
    static boolean tapped;

    static final String languageKey = "language";
    static ProgressDialog progressDialog;

    /**
     * The given context set to the chosen language. The result also becomes GameApp.context, so
     * resources read through it use the same language.
     */
    public static Context wrapWithLanguage(Context base) {
        context = withLanguage(base, languageIn(base));
        return context;
    }

    /**
     * Sets the default locale and updates the configuration of the context's own resources in
     * place, so that screens already created, whose resources share it, follow the change too.
     */
    static Context withLanguage(Context base, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = base.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return base;
    }

    // Выбранный язык: один из Language.LANGUAGES
    public static String currentLanguage() {
        return languageIn(context);
    }

    /**
     * Before any choice the device's language is used when the game has it, else the first one.
     * The entry of Language.LANGUAGES itself is returned.
     */
    static String languageIn(Context base) {
        String device = Locale.getDefault().getLanguage();
        String stored = PreferenceManager.getDefaultSharedPreferences(base).getString(languageKey, device);
        for (String language : Language.LANGUAGES) {
            if (language.equals(stored))
                return language;
        }
        return Language.LANGUAGES[0];
    }

    public static void setLanguage(String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(languageKey, language).commit();
        context = withLanguage(context, language);
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static String getLocalizedString(String name) {
        return getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * The double-tap guard: true for a tap that comes too soon after the last one let through.
     */
    public static boolean isInputLocked() {
        long now = SystemClock.uptimeMillis();
        if (tapped && now - lastTapTime < TAP_INTERVAL_MS)
            return true;
        tapped = true;
        lastTapTime = now;
        return false;
    }

    public static Point getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    // Решения хранятся строкой "1,0,57"
    public static ArrayList<Integer> parseDecisions(String text) {
        ArrayList<Integer> decisions = new ArrayList<>();
        if (text.isEmpty())
            return decisions;
        for (String part : text.split(","))
            decisions.add(Integer.parseInt(part));
        return decisions;
    }

    public static String encodeDecisions(ArrayList<Integer> decisions) {
        StringBuilder text = new StringBuilder();
        for (Integer decision : decisions) {
            if (text.length() > 0)
                text.append(',');
            text.append(decision);
        }
        return text.toString();
    }

    /**
     * Shows a progress dialog on the screen while the story restarts; the story screen closes it
     * with dismissProgressDialog once its rows show again.
     */
    public static void prepareExit(Activity activity) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Отладочный журнал
    public static void log(String message) {
        Log.d("GameApp", message);
    }
}
