package com.lorrator.vacationdiscount.ScriptClasses;

import com.lorrator.vacationdiscount.R;
import com.lorrator.vacationdiscount.logic.Progress;
import com.lorrator.vacationdiscount.logic.UserAnalytics;
import com.lorrator.vacationdiscount.logic.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Script extends Action {

    static boolean isRunning;
    public static Script shared;

    String blockRegex = "\\s*::\\s*block\\s*\\d+\\s*.+";
    String blockNameRegex = "\\s*::\\s*block\\s*\\d+\\s*";
    Map<String, Integer> items;
    public ArrayList<Integer> contents;

    int nextBlock;
    int nextPoint;

    // MARK: - Init

    public Script() {
        super(loadFile());

        this.type = ActionType.script;
        this.items = new HashMap<String, Integer>();
        this.nextBlock = -1;
        this.nextPoint = -1;
        // History of visited block indexes, starting with block 0; goToBlock appends to it.
        this.contents = new ArrayList<Integer>() {{ add(0); }};
        isRunning = false;

        deserialize();
    }

    static String loadFile() {
        InputStream inputStream = Utils.context.getResources().openRawResource(R.raw.script);
        return Utils.readTextFile(inputStream);
    }

    // MARK: - Deserialization

    @Override
    void deserializeCondition() {
        // fragments[0] is the text before the first block header and is skipped. Block i-1 pairs
        // fragments[i] with the (i-1)-th header match.
        String[] fragments = text.split(blockRegex);

        ArrayList<String> names = new ArrayList<>();
        Matcher matcher = Pattern.compile(blockRegex).matcher(text);
        while (matcher.find()) {
            names.add(matcher.group());
        }

        for (int i = 1; i < fragments.length; i++) {
            String fragment = fragments[i].trim();
            // The block name is the header text after the block number.
            String blockName = names.get(i-1).split(blockNameRegex)[1].trim();

            Block block = new Block(fragment, i-1, blockName);
            actions.add(block);
        }
    }

    // MARK: - Actions

    @Override
    boolean makeAction() {
        ((Point)((Block)currentAction()).currentAction()).scheduleMakeAction();
        return true;
    }

    // MARK: - Items

    int getItem(String name) {
        // Item names are case-insensitive, and reading an unknown item stores and returns 0. Both
        // methods use the shared instance's map, not this one's.
        String name_ = name.toLowerCase();
        if (!shared.items.containsKey(name_)) {
            shared.items.put(name_, 0);
        }
        return shared.items.get(name_);
    }

    void setItem(String name, int value) {
        String name_ = name.toLowerCase();
        shared.items.put(name_, value);
    }

    // MARK: - Navigation

    void goToBlock(int blockIndex) {
        this.nextBlock = -1;
        int oldBlockIndex = currentActionIndex;
        contents.add(blockIndex);
        currentActionIndex = blockIndex;
        goToPoint(0, oldBlockIndex);
    }

    void goToPoint(int pointIndex, int oldBlockIndex) {
        nextPoint = -1;
        // The point is recorded in Progress before it is checked. An invalid target is only
        // logged, and no action runs.
        Progress.addPoint(currentActionIndex, pointIndex);
        Block block = (Block)currentAction();
        int oldPointIndex = block.currentActionIndex;
        block.currentActionIndex = pointIndex;
        Point point = (Point)block.currentAction();
        if (point != null) {
            point.currentActionIndex = 0;
            makeAction();
        } else {
            UserAnalytics.logGoToPointError("Б" + oldBlockIndex + "П" + oldPointIndex + " > Б" + currentActionIndex + "П" + pointIndex);
        }
    }

    // MARK: - Controllers

    public static void stopGame() {
        isRunning = false;
        // Can be called before any script exists.
        if (shared != null) shared.stopTimerAction();
    }

    public static void startGame() {
        // Ignored while already running, so a repeated start does not schedule the current point
        // again.
        if (isRunning) return;

        isRunning = true;
        shared.makeAction();
    }

    public static void newGame() {
        UserAnalytics.newGameReturnsCount++;
        UserAnalytics.saveData();

        // The table is cleared and the old script's timer stopped before Progress changes and a
        // new Script replaces shared.
        reloadTableView();
        Progress.newGame();
        shared = new Script();
        startGame();
    }

    public static void chooseEpisode(int chapter) {
        UserAnalytics.episodeReturnsCount++;
        UserAnalytics.saveData();

        reloadTableView();
        Progress.chooseEpisode(chapter);
        shared = new Script();
        startGame();
    }

    public static void choosePhrase(int chapter, int block, int point) {
        UserAnalytics.replyReturnsCount++;
        UserAnalytics.saveData();

        reloadTableView();
        Progress.choosePhrase(chapter, block, point, false);
        shared = new Script();
        startGame();
    }

    public static void reloadTableView() {
        Script.stopGame();
        TableViewPhrases.shared.reset(true);
    }

}
