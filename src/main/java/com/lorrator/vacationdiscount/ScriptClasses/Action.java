/*
 * Walks a parsed script as a tree: each Action keeps child actions and a cursor, and makeAction
 * runs the child under the cursor, advancing and continuing only while that child returns false. A
 * child returning true stops the walk there, and the cursor stays put until makeAction is called
 * again. Each continuation goes through scheduleMakeAction, which either runs the next step at
 * once or posts it on the main looper after the last phrase's read time. A static recursion
 * counter defers block and point jumps stored in Script.shared until the outermost makeAction
 * unwinds.
 */
package com.lorrator.vacationdiscount.ScriptClasses;

import android.os.Handler;
import android.os.Looper;

import com.lorrator.vacationdiscount.logic.Progress;

import java.util.ArrayList;

public class Action {
    /**
     * Used by subclasses: emptyStringRegex collapses a newline followed by blank lines or spaces,
     * commentRegex strips "//" to end of line, and buttonRegex matches one bracketed piece with no
     * nested brackets.
     */
    String emptyStringRegex = "\\n[\\s\\n]+";
    String commentRegex = "\\/\\/.*";
    String buttonRegex = "\\[[^\\[\\]]+\\]";

    public String text;
    public Point point;
    public Block block;
    ActionType type;
    public ArrayList<Action> actions = new ArrayList<>();
    /**
     * Static, so shared by every action: the handler and the action of the latest delayed step,
     * which startTimerActionNow uses to skip the wait.
     */
    static Handler timerMakeAction;
    static Action timerAction;

    int currentActionIndex = 0;
    /**
     * Depth of nested makeAction calls across all actions; goToBlockOrPoint acts only when it is
     * back at zero.
     */
    static int recursiveCounter = 0;
    boolean isDeserialized = false;

    enum ActionType {
        script, block, point, phrase, command,
        nextBlock, nextPoint, sequence, random,
        plusItem, minusItem, equalItem,
        conditionIfElse, condition
    }

    Action(String scriptSubstring) {
        this.text = scriptSubstring.trim();
    }

    Action(String scriptSubstring, ActionType type) {
        this.text = scriptSubstring.trim();
        this.type = type;
    }

    void debugPrint(String text) {
    }

    /**
     * Time is in seconds and is converted to milliseconds with truncation, e.g. 2.6 becomes 2600.
     */
    void setTimerMakeAction(double time) {
        timerMakeAction = new Handler(Looper.getMainLooper());
        timerMakeAction.postDelayed(new Runnable(){
            public void run(){
                makeAction();
            }
        }, (int)(time*1000));

        timerAction = this;
    }

    /**
     * Clearing both statics afterwards makes startTimerActionNow a no-op until a new delay is set.
     */
    void stopTimerAction() {
        if (timerMakeAction != null) {
            timerMakeAction.removeCallbacksAndMessages(null);
        }
        timerMakeAction = null;
        timerAction = null;
    }

    /**
     * makeAction begins with stopTimerAction, so the posted callback is removed before the step
     * runs early.
     */
    public static void startTimerActionNow() {
        if (timerMakeAction != null) {
            if (timerAction != null) {
                timerAction.makeAction();
            }
        }
    }

    /**
     * Parsing is lazy and happens once per instance, on the first call to currentAction.
     */
    void deserialize() {
        if (isDeserialized == false) {
            deserializeCondition();
            isDeserialized = true;
        }
    }

    void deserializeCondition() {

    }

    Action currentAction() {
        deserialize();

        if ((currentActionIndex < actions.size())) {
            return actions.get(currentActionIndex);
        }
        return null;
    }

    /**
     * When the script is not running, the cursor still moves but nothing further runs.
     */
    void nextAction() {
        currentActionIndex++;

        if (!Script.isRunning) { return; }

        scheduleMakeAction();
    }

    /**
     * Returns false only when the current child returned false; a child returning true, no child
     * left, or a stopped script all give true. Marking the last phrase read first means
     * scheduleMakeAction delays only if something run in between sets the flag back to false.
     */
    boolean makeAction() {
        recursiveCounter++;
        stopTimerAction();

        TableViewPhrases.shared.lastPhraseWasRead = true;
        if ((Script.isRunning) && currentAction() != null) {
            // nextAction may recurse through the rest of the children before this frame decrements
            // the counter, so the counter stays above zero for the whole chain and only the
            // outermost frame performs a pending jump.
            if (!currentAction().makeAction()) {
                nextAction();
                recursiveCounter--;
                goToBlockOrPoint();
                return false;
            }
        }
        recursiveCounter--;
        goToBlockOrPoint();
        return true;
    }

    /**
     * A value above -1 marks a jump that Command stored during loading; the block jump is done
     * before the point jump.
     */
    void goToBlockOrPoint() {
        if (recursiveCounter == 0) {
            if (Script.shared.nextBlock > -1) {
                Script.shared.goToBlock(Script.shared.nextBlock);
            }
            if (Script.shared.nextPoint > -1) {
                Script.shared.goToPoint(Script.shared.nextPoint, Script.shared.currentActionIndex);
            }
        }
    }

    /**
     * Delays only when a last phrase exists, loading is off, its read time is positive and it is
     * not yet marked read; for example a 40-character character phrase waits 40 × 0.065 = 2.6 s.
     * Otherwise the next step runs now.
     */
    void scheduleMakeAction() {
        Phrase lastPhrase = TableViewPhrases.shared.last();

        if (lastPhrase != null && !Progress.shared.isLoading && lastPhrase.readTime() > 0 && TableViewPhrases.shared.lastPhraseWasRead == false) {
            setTimerMakeAction(lastPhrase.readTime());
        } else {
            makeAction();
        }
    }
}
