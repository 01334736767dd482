/*
 * Keeps the reader's saved place in the story and fast-forwards back to it on launch. A single
 * shared instance, built by loadData from the default SharedPreferences, holds the saved block,
 * point and phrase, the list of choices made, the sound and music switches, opened endings,
 * visited points and lives, and saveData writes them all back. While isLoading is true the story
 * is being replayed: saveIndexDecision and saveIndexesLastPhrase only move replay counters and
 * call checkLoading, which ends replay once the replayed position reaches the saved one. Outside
 * replay the same calls record new progress. loadData must run before any other static method,
 * since they all use shared.
 */
package com.lorrator.vacationdiscount.logic;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorrator.vacationdiscount.ScriptClasses.Button;
import com.lorrator.vacationdiscount.ScriptClasses.TableViewPhrases;

import java.util.ArrayList;
import java.util.HashSet;

/**
 *  Сохранение прогресса
 *  Номер текущей глыбы, точки, фразы, лайва
 */

public final class Progress {

    /**
     * The single instance; null until loadData runs.
     */
    public static Progress shared;

    /**
     * Notified after choosePhrase moves to a new position and restarts replay; may be null.
     */
    public static ChangeEpisodeListener changeEpisodeListener;
// !!! не забудь сбросить все массивы и выбрать ключи!!!!
    int loadedIndexDecision = 0;
    /**
     * Position last reported during replay, compared with the saved indexLast values in
     * checkLoading; choosePhrase zeroes these and the decision cursor above.
     */
    int loadedIndexLastBlock = 0;
    int loadedIndexLastPoint = 0;
    int loadedIndexLastPhrase = 0;

    /**
     * While true, addEndOpened, addBadEndOpened and addPoint do nothing, and the save methods only
     * move the replay cursor.
     */
    public boolean isLoading = false; // когда мы открываем для просмотра пройденное значение
    /**
     * Choice indexes in the order they were made; replay reads them back through
     * nextLoadingIndexDecision.
     */
    public ArrayList<Integer> indexDecisionArray;
    public int indexLastBlock;
    public int indexLastPoint;
    public int indexLastPhrase;
    /**
     * When false at the end of replay, checkLoading drops the choices past the cursor even if the
     * last row is a button.
     */
    public boolean buttonPressed;
    public boolean soundOn;
    public boolean musicOn;
    public ArrayList<String> endsOpened;
    public ArrayList<String> badEndsOpened;
    /**
     * Keys are "block:point"; the list can hold repeats, which collapse when saved as a string
     * set.
     */
    public ArrayList<String> allPoints; // блок+точка - все точки, которые мы посетили хотя бы раз
    public int lives;
    public int badEndsCount; // сколько раз открывались плохие концовки

    private Progress() { }

    /**
     * Returns the next recorded choice to replay, or -1 once all are consumed; e.g. with [2, 0, 1]
     * and cursor 3 it gives -1.
     */
    public int nextLoadingIndexDecision() {
        if (this.loadedIndexDecision >= this.indexDecisionArray.size()) {
            return -1;
        } else {
            return this.indexDecisionArray.get(this.loadedIndexDecision);
        }
    }

    /**
     * Decides whether replay has caught up. It finishes when the last reported position equals the
     * saved one, or, when the saved spot is a block start (point 0, phrase 0), once replay in that
     * block has moved past its start, e.g. saved (3,0,0) and replayed (3,0,2). On finishing, if
     * the last table row is not a button, choices past the cursor are cut and replay ends; if it
     * is a button, replay goes on while the button is not down or normal or unreplayed choices
     * remain.
     */
    void checkLoading() {

        // Set first, so an unfinished check leaves replay running.
        isLoading = true;

        boolean finishedLoading = false;


// выбираем эпизод опять
        if (this.loadedIndexLastBlock == this.indexLastBlock && this.loadedIndexLastPoint == this.indexLastPoint && this.loadedIndexLastPhrase == this.indexLastPhrase) finishedLoading = true;

// начинаем сначала эпизод (постранично проматываем)
        if (this.loadedIndexLastBlock == this.indexLastBlock && this.indexLastPoint == 0 && this.indexLastPhrase == 0 && (this.loadedIndexLastPhrase > 0 || this.loadedIndexLastPoint > 0)) finishedLoading = true;

        if (finishedLoading) {

            Button lastButton = null;
            if (TableViewPhrases.shared != null && TableViewPhrases.shared.last() != null && TableViewPhrases.shared.last() instanceof Button) {
                lastButton = (Button)TableViewPhrases.shared.last();
            }

            if (lastButton == null) {
                // No pending button: recorded choices not yet replayed are removed from the saved
                // list.
                this.removeLastIndexesDecision();
                isLoading = false;
            } else {

// нужно, то есть если нажали, значит это часть говорящегося предложения, а не новая фраза
// (кликая в поле мы можем гасить фразы, тогда при loadIndexes последние индексы будут равны фразе, на которой мы сохранились)
                if (!this.buttonPressed) {
                    this.removeLastIndexesDecision();
                }

// если кнопка была активной, нужно еще загрузить ее выбор или мы до конца залоадили прогресс
                isLoading = !(lastButton.buttonPosition == Button.Position.down || lastButton.buttonPosition == Button.Position.normal) || (this.loadedIndexDecision != this.indexDecisionArray.size());
            }
        }

        if (!isLoading) {
            // The table is refreshed only once replay has ended, not on every replay step.
            if (TableViewPhrases.shared != null) TableViewPhrases.shared.updateTableView();
        }
    }

    /**
     * Truncates the choice list at the replay cursor and saves, e.g. size 5 with cursor 3 removes
     * entries 3 and 4; with nothing past the cursor it does not save.
     */
    void removeLastIndexesDecision() { // при переходе при повторном запуске
        if (this.indexDecisionArray.size() - this.loadedIndexDecision > 0) {
            this.indexDecisionArray.subList(this.loadedIndexDecision, this.indexDecisionArray.size()).clear();
            Progress.saveData();
        }
    }

    /**
     * SharedPreferences key names; renaming one makes existing saves read back as defaults.
     */
    static class PropertyKey {
        static String indexDecisionArrayKey = "indexDecisionArray";
        static String indexLastBlockKey = "indexLastBlock";
        static String indexLastPointKey = "indexLastPoint";
        static String indexLastPhraseKey = "indexLastPhrase";
        static String buttonPressedKey = "buttonPressed";
        static String musicOnKey = "musicOn";
        static String soundOnKey = "soundOn";
        static String endsOpenedKey = "endsOpened";
        static String badEndsOpenedKey = "badEndsOpened";
        static String allPointsKey = "allPoints";
        static String livesKey = "lives";
        static String badEndsCountKey = "badEndsCount";
    }

// метод статический, так как не загрузив, мы не сможем завести переменную Progress
    static public void loadData() { // здесь же мы проверяем, загрузились ли значения

        // A fresh instance each call, so all replay counters start at zero.
        shared = new Progress();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.context);

        shared.indexDecisionArray = Utils.convertStringToIntArray(sharedPreferences.getString(PropertyKey.indexDecisionArrayKey, ""));
        shared.indexLastBlock = sharedPreferences.getInt(PropertyKey.indexLastBlockKey, 0);
        shared.indexLastPoint = sharedPreferences.getInt(PropertyKey.indexLastPointKey, 0);
        shared.indexLastPhrase = sharedPreferences.getInt(PropertyKey.indexLastPhraseKey, 0);
        shared.buttonPressed = sharedPreferences.getBoolean(PropertyKey.buttonPressedKey, false);
        // Music and sound default to on when nothing is stored.
        shared.musicOn = sharedPreferences.getBoolean(PropertyKey.musicOnKey, true);
        shared.soundOn = sharedPreferences.getBoolean(PropertyKey.soundOnKey, true);

        // Ends and points are stored as string sets, so their order is not kept between launches.
        shared.endsOpened = new ArrayList<>(sharedPreferences.getStringSet(PropertyKey.endsOpenedKey, new HashSet<>()));
        shared.badEndsOpened = new ArrayList<>(sharedPreferences.getStringSet(PropertyKey.badEndsOpenedKey, new HashSet<>()));

        shared.allPoints = new ArrayList<>(sharedPreferences.getStringSet(PropertyKey.allPointsKey, new HashSet<>()));
        shared.lives = sharedPreferences.getInt(PropertyKey.livesKey, 3);
        shared.badEndsCount = sharedPreferences.getInt(PropertyKey.badEndsCountKey, 0);

        // With counters at zero, a saved position of (0,0,0) passes the finish test at once; any
        // other keeps isLoading true until the story replays up to it.
        shared.checkLoading();
    }

// эти методы эксклюзивно для синглтона
    public static void saveData() {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(Utils.context).edit();

        sharedPreferencesEditor.putString(PropertyKey.indexDecisionArrayKey, Utils.convertIntArrayToString(shared.indexDecisionArray));
        sharedPreferencesEditor.putInt(PropertyKey.indexLastBlockKey, shared.indexLastBlock);
        sharedPreferencesEditor.putInt(PropertyKey.indexLastPointKey, shared.indexLastPoint);
        sharedPreferencesEditor.putInt(PropertyKey.indexLastPhraseKey, shared.indexLastPhrase);
        sharedPreferencesEditor.putBoolean(PropertyKey.buttonPressedKey, shared.buttonPressed);
        sharedPreferencesEditor.putBoolean(PropertyKey.musicOnKey, shared.musicOn);
        sharedPreferencesEditor.putBoolean(PropertyKey.soundOnKey, shared.soundOn);

        sharedPreferencesEditor.putStringSet(PropertyKey.endsOpenedKey, new HashSet<>(shared.endsOpened));
        sharedPreferencesEditor.putStringSet(PropertyKey.badEndsOpenedKey, new HashSet<>(shared.badEndsOpened));

        sharedPreferencesEditor.putStringSet(PropertyKey.allPointsKey, new HashSet<>(shared.allPoints));
        sharedPreferencesEditor.putInt(PropertyKey.livesKey, shared.lives);
        sharedPreferencesEditor.putInt(PropertyKey.badEndsCountKey, shared.badEndsCount);

        sharedPreferencesEditor.commit();
    }

    /**
     *  Сбрасываем решения, выбираем пролог.
     */
    static public void newGame() {
        // Clears all recorded choices before jumping to block 0.
        shared.indexDecisionArray = new ArrayList<>();
        Progress.chooseEpisode(0);
    }

    /*
     * Выбираем эпизод с его начала
     */
    static public void chooseEpisode(int indexLastBlock) {
        Progress.choosePhrase(indexLastBlock, 0, 0, false);
    }

    /**
     * Sets and saves the new position, then restarts replay from zero so the story is
     * fast-forwarded to it; the listener is told afterwards.
     */
    public static void choosePhrase(int indexLastBlock, int indexLastPoint, int indexLastPhrase, boolean buttonPressed) {
        shared.indexLastBlock = indexLastBlock;
        shared.indexLastPoint = indexLastPoint;
        shared.indexLastPhrase = indexLastPhrase;
        shared.buttonPressed = buttonPressed;

        Progress.saveData();

        shared.loadedIndexDecision = 0;
        shared.loadedIndexLastBlock = 0;
        shared.loadedIndexLastPoint = 0;
        shared.loadedIndexLastPhrase = 0;

        shared.checkLoading();

        if (changeEpisodeListener != null) changeEpisodeListener.onChange();
    }

    public static void addEndOpened(int block, int point) {
        // Ignored during replay so re-reading an ending is not counted again.
        if (shared.isLoading) return;

        // Block 4, point 2 gives "4:2"; each key is saved and logged only the first time.
        String key = block + ":" + point;
        if (!shared.endsOpened.contains(key)) {
            shared.endsOpened.add(key);

            Progress.saveData();
            UserAnalytics.logEventOpenEnd(block, point);
        }
    }

    public static void addBadEndOpened(int block, int point) {
        if (shared.isLoading) return;

        // Counts every bad ending, repeats included, while the key list and analytics only take
        // new ones.
        shared.badEndsCount++;
        String key = block + ":" + point;
        if (!shared.badEndsOpened.contains(key)) {
            shared.badEndsOpened.add(key);

            UserAnalytics.logEventOpenBadEnd(block, point);
        }
        Progress.saveData();
    }

    public static void addPoint(int block, int point) {
        if (shared.isLoading) return;

        String key = block + ":" + point;

        // Added without a duplicate check.
        shared.allPoints.add(key);

        Progress.saveData();
    }

    static public void saveIndexDecision(int indexDecision, boolean buttonPressed) {
        // During replay the passed choice is ignored; the cursor steps past the stored one and
        // replay is rechecked.
        if (shared.isLoading) {
            shared.loadedIndexDecision++;
            shared.checkLoading();

        } else {
            shared.indexDecisionArray.add(indexDecision);
            shared.buttonPressed = buttonPressed;

            Progress.saveData();
        }
    }

    static public void saveIndexesLastPhrase(int indexLastBlock, int indexLastPoint, int indexLastPhrase) {
// кнопку здесь не передаем, берем последнюю фразу из таблицы
        if (shared.isLoading) {
            // During replay only the reported position is noted for checkLoading.
            shared.loadedIndexLastBlock = indexLastBlock;
            shared.loadedIndexLastPoint = indexLastPoint;
            shared.loadedIndexLastPhrase = indexLastPhrase;

            shared.checkLoading();

        } else {
            Button lastButton = null;
            if (TableViewPhrases.shared.last() instanceof Button) {
                lastButton = (Button)TableViewPhrases.shared.last();
            }

// по последней кнопке даже и не знаем, нажат ли вариант, поэтому сохранять здесь не корректно
// сохраняем только для не кнопочных фраз, а также нажатых или разыгранных кнопок
            if (lastButton == null
                    || lastButton.buttonPosition == Button.Position.normal
                    || lastButton.buttonPosition == Button.Position.down) {
                // Saving a plain phrase or a settled button clears buttonPressed;
                // saveIndexDecision sets it again when a choice is made.
                shared.indexLastBlock = indexLastBlock;
                shared.indexLastPoint = indexLastPoint;
                shared.indexLastPhrase = indexLastPhrase;
                shared.buttonPressed = false;

                Progress.saveData();
            }
        }
    }

    /**
     * Returns false as soon as a visited key lies in finalIndexBlock or later at a point above 0,
     * e.g. final 5 with "5:1" or "6:3"; "5:0" alone still gives true. Keys must be two integers
     * joined by a colon.
     */
    public boolean notReadFullGamePointsYet(int finalIndexBlock) {
// есть ли прочитанная не первая точка в финальном блоке или дальше
        for (String key : allPoints) {
            String[] keyArray = key.split(":");
            int keyBlock = Integer.parseInt(keyArray[0]);
            int keyPoint = Integer.parseInt(keyArray[1]);

            if (keyBlock >= finalIndexBlock && keyPoint > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Implemented by screens that must react when choosePhrase moves to a new position.
     */
    public interface ChangeEpisodeListener {
        public void onChange();
    }
}
