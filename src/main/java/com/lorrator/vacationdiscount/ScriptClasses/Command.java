/*
 * Classifies a command string by regex and runs it: block and point jumps, sequences, weighted
 * random choice, item counters and if/else conditions. Text matching none of these keeps the type
 * command and is shown as a character phrase. Compound commands build their parts through
 * createCommand, which passes on block, point and phraseIndex, so commands nest to any depth. The
 * boolean result feeds Action.makeAction: jumps return true and stop the walk, item commands
 * return false so it goes on.
 */
package com.lorrator.vacationdiscount.ScriptClasses;

import com.lorrator.vacationdiscount.logic.Progress;

import java.util.ArrayList;
import java.util.Random;

public class Command extends Action {
    /**
     * Condition syntax is "??cond?? then :: else", e.g. "??key?? >>5 :: >>6"; "." does not cross
     * newlines.
     */
    static String conditionRegex = "\\?\\?.+\\?\\?.+";
    static String conditionIfOnlyRegex = "\\?\\?[^\\?]+\\?\\?";
    static String questionRegex = "\\?\\?";
    static String colonRegex = "::";
    /**
     * Random syntax is "||30% >>1||70% >>2||", each entry a percentage weight followed by a
     * command.
     */
    static String randomRegex = "\\|\\|.*\\|\\|";
    static String nextBlockRegex = ">>\\s*block\\s*";
    static String nextPointRegex = ">>\\s*";
    static String sequenceRegex = "&&.*&&";
    /**
     * "++ coins 5" adds 5 and "++ coins" sets the item to 1; the minus form is the same with "--".
     */
    static String plusItemRegex = "\\+\\+\\s*\\S+\\s*\\d*";
    static String plusRegex = "\\+\\+";
    static String minusItemRegex = "--\\s*\\S+\\s*\\d*";
    static String minusRegex = "--";
    /**
     * Unlike plus and minus, the equal form requires a number, e.g. "== coins 7".
     */
    static String equalItemRegex = "==\\s*\\S+\\s*\\d+";
    static String equalRegex = "==";

    static String spaceRegex = "\\s+";
    static String digitsRegex = "\\d+";
    static String andRegex = "&&";
    static String orRegex = "\\|\\|";
    static String percentRegex = "%";

    int phraseIndex;

    /**
     * Button uses this with find, which takes the leftmost match, so the command is the first
     * substring fitting any of these forms.
     */
    static String anyCommandRegex() {
        return nextBlockRegex + digitsRegex +
                "|" + nextPointRegex + digitsRegex +
                "|" + sequenceRegex +
                "|" + randomRegex +
                "|" + plusItemRegex +
                "|" + minusItemRegex +
                "|" + equalItemRegex +
                "|" + conditionRegex;
    }

    /**
     * The default covers text that deserializeCondition did not classify.
     */
    boolean makeCommand() {
        switch (type) {
            case nextBlock:
                return nextBlockCommand();

            case nextPoint:
                return nextPointCommand();

            case sequence:
                return sequenceCommand();

            case random:
                return randomCommand();

            case plusItem:
                return plusItemCommand();

            case minusItem:
                return minusItemCommand();

            case equalItem:
                return equalItemCommand();

            case conditionIfElse:
                return conditionCommand();

            default:
                Phrase character = new Phrase(text, block, point, Phrase.PhraseType.character, phraseIndex);
                return character.makeAction();
        }
    }

    // MARK: -

    Command(String text, Block fromBlock, Point fromPoint, int phraseIndex) {
        // deserialize already runs in the delegated constructor, before block and point are set;
        // classification reads only text.
        this(text, ActionType.command, phraseIndex);

        block = fromBlock;
        point = fromPoint;
    }

    Command(String text,
            ActionType type,
            int phraseIndex) {
        super(text, type);
        this.phraseIndex = phraseIndex;

        deserialize();
    }

    /**
     * Each test needs a full match on the trimmed text, and the first matching form wins; if none
     * matches, type stays command.
     */
    void deserializeCondition() {
        if (text.matches(nextBlockRegex + digitsRegex)) {
            type = ActionType.nextBlock;
        } else if (text.matches(nextPointRegex + digitsRegex)) {
            type = ActionType.nextPoint;
        } else if (text.matches(sequenceRegex)) {
            type = ActionType.sequence;
        } else if (text.matches(randomRegex)) {
            type = ActionType.random;
        } else if (text.matches(plusItemRegex)) {
            type = ActionType.plusItem;
        } else if (text.matches(minusItemRegex)) {
            type = ActionType.minusItem;
        } else if (text.matches(equalItemRegex)) {
            type = ActionType.equalItem;
        } else if (text.matches(conditionRegex)) {
            type = ActionType.conditionIfElse;
        }
    }

    boolean makeAction() {
        return makeCommand();
    }

    boolean createCommand(String subString) {
        Command phraseCommand = new Command(subString, block, point, phraseIndex);
        return phraseCommand.makeAction();
    }

    // MARK: - Simple Commands

    boolean nextBlockCommand() {
        // Removing the prefix leaves the digits, e.g. ">> block 12" gives 12.
        String blockIndexStr = text.replaceAll(nextBlockRegex, "");
        int blockIndex = Integer.parseInt(blockIndexStr);

        // During loading the jump is only stored; Action.goToBlockOrPoint performs it once the
        // outermost makeAction unwinds.
        if (Progress.shared.isLoading) {
            Script.shared.nextBlock = blockIndex;
        } else {
            Script.shared.goToBlock(blockIndex);
        }
        debugPrint("GOTO BLOCK: " + blockIndex);
        return true;
    }

    boolean nextPointCommand() {
        String pointIndexStr = text.replaceAll(nextPointRegex, "");
        int pointIndex = Integer.parseInt(pointIndexStr);

        if (Progress.shared.isLoading) {
            Script.shared.nextPoint = pointIndex;
        } else {
            Script.shared.goToPoint(pointIndex, Script.shared.currentActionIndex);
        }
        debugPrint("GOTO POINT: " + pointIndex);
        return true;
    }

    // MARK: - Complex Commands

    boolean sequenceCommand() {
        // Splitting "&&++a&&>>2&&" gives ["", "++a", ">>2"], so the loop starts at 1; parts run in
        // order until one returns true, here ">>2" after "++a" returned false.
        String[] sequenceSubstrings = text.split(andRegex);
        debugPrint("SEQUENCE");

        boolean answer = false;

        for (int i = 1; i < sequenceSubstrings.length; i++) {
            answer = createCommand(sequenceSubstrings[i]);
            if (answer) { return answer; }
        }
        return answer;
    }

    boolean randomCommand() {
        ArrayList<Integer> randomNumbers = new ArrayList<>();
        ArrayList<String> randomCommands = new ArrayList<>();

        String[] randomSubstrings = text.split(orRegex);

        for (int i = 1; i < randomSubstrings.length; i++) {
            String substring = randomSubstrings[i];

            String[] componentsInRandom = substring.split(percentRegex);
            String randomNumber = componentsInRandom[0].trim();

            randomNumbers.add(Integer.parseInt(randomNumber));
            randomCommands.add(componentsInRandom[1]);
        }

        debugPrint("RANDOM\n\tvalues: " + randomNumbers + "\n\tcommands: " + randomCommands);

        // value in 1..100, compared against cumulative percentages
        int random = new Random().nextInt(100) + 1;

        // Loading replays the saved value instead; either way it is saved so a later load can
        // repeat the same choice.
        if (Progress.shared.isLoading) {
            random = Progress.shared.nextLoadingIndexDecision();
        }

        Progress.saveIndexDecision(random, false);
        debugPrint("\trandom: " + random);

        // Weights are compared cumulatively: with 35 25 40 and random 50, 50 > 35 so the sum
        // becomes 35, then 50 <= 60 picks the second command. If the weights sum below 100 and
        // random exceeds them, nothing runs and false is returned.
        int samRandomNumber = 0;
        for (int i = 0; i < randomNumbers.size(); i++) { // 35 25 40

            if (random <= samRandomNumber + randomNumbers.get(i)) {
                return createCommand(randomCommands.get(i));
            } else {
                samRandomNumber += randomNumbers.get(i);
            }
        }
        return false;
    }

    // MARK: - Condition Set Item Commands

    boolean plusItemCommand() {
        // "++ coins 5" becomes ["coins", "5"]; any other component count sets the item to 1
        // instead of adding.
        String itemText = text.replaceAll(plusRegex, "").trim();
        String[] components = itemText.split(spaceRegex);

        String item = components[0];
        int value = 0;
        if (components.length == 2) {
            int oldValue = Script.shared.getItem(item);
            value = oldValue + Integer.parseInt(components[1]);

            Script.shared.setItem(item, value);
        } else {
            value = 1;
            Script.shared.setItem(item, value);
        }
        debugPrint("PLUS ITEM: " + item + " VALUE: " + Script.shared.getItem(item));

        return false;
    }

    /**
     * With an amount the value is clamped at 0, e.g. 3 − 5 gives 0; without one the item is set to
     * 0.
     */
    boolean minusItemCommand() {
        String itemText = text.replaceAll(minusRegex, "").trim();
        String[] components = itemText.split(spaceRegex);

        String item = components[0];
        int value = 0;
        if (components.length == 2) {
            int oldValue = Script.shared.getItem(item);
            value = oldValue - Integer.parseInt(components[1]);
            if (value <= 0) { value = 0; }

            Script.shared.setItem(item, value);
        } else {
            Script.shared.setItem(item, value);
        }
        debugPrint("MINUS ITEM: " + item + " VALUE: " + Script.shared.getItem(item));

        return false;
    }

    boolean equalItemCommand() {
        String itemText = text.replaceAll(equalRegex, "").trim();
        String[] components = itemText.split(spaceRegex);

        String item = components[0];
        // A missing number throws ArrayIndexOutOfBoundsException; the regex match in
        // deserializeCondition keeps it present.
        int value = Integer.parseInt(components[1]);
        Script.shared.setItem(item, value);
        debugPrint("EQUAL ITEM: " + item + " VALUE: " + Script.shared.getItem(item));

        return false;
    }

    // MARK: - Condition Commands

    boolean conditionCommand() {
        // "??key?? >>2 :: >>3" splits into ["", "key", " >>2 :: >>3"], and the third part into
        // ">>2 " and " >>3". True runs the first branch, false runs the second if present, else
        // returns false.
        String[] components = text.split(questionRegex);

        String conditionText = components[1];
        Condition condition = new Condition(conditionText);
        String[] questionStrings = components[2].trim().split(colonRegex);

        if (condition.isTrue()) {

            debugPrint("CONDITION IF " + components[1].trim() + " THEN " + questionStrings[0].trim());
            return createCommand(questionStrings[0]);
        } else if (questionStrings.length == 2) {

            debugPrint("CONDITION IF " + components[1].trim() + " THEN " + questionStrings[0].trim() + " ELSE " + questionStrings[1].trim());
            return createCommand(questionStrings[1]);
        }
        return false;
    }
}
