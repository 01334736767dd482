/*
 * Splits the point's script text into lines and turns each line into a child action: a phrase,
 * command, writer line, button or ending. Each action is appended to the inherited actions list
 * with a running phrase index. Parsing stops at the first buttons, end or happy_end marker, and
 * that marker's branch takes every remaining line. A writer marker opens a run that continues to
 * the next writer marker. filterButtons later assigns layout positions to the visible buttons.
 */
package com.lorrator.vacationdiscount.ScriptClasses;

import com.lorrator.vacationdiscount.logic.Progress;
import com.lorrator.vacationdiscount.logic.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class Point extends Action {

    /**
     * These patterns are used with String.matches, so each must match the whole line; a marker
     * line starts with "::" and optional whitespace.
     */
    public String buttonsRegex = "::\\s*buttons.*";
    public String endRegex = "::\\s*end.*";
    public String happyEndRegex = "::\\s*happy_end.*";
    public String writerRegex = "::\\s*writer.*";
    /**
     * Matched against the writer marker line itself, so "right" anywhere on that line switches the
     * run's alignment.
     */
    public String alignRightRegex = ".*right.*";

    public int index;

    // MARK: - Init

    public Point(String text, Block block, int index) {
        super(text);
        this.type = ActionType.point;
        this.block = block;
        this.index = index;
    }

    // MARK: - Deserialization

    @Override
    public void deserializeCondition() {
        String[] fragments = text.split("\n");
        // Number of following lines already consumed by a writer run, which the loop must skip.
        int indexStep = 0;
        // Index of the next created phrase, independent of the line number
        int phraseIndex = 0;

        for (int i = 0; i < fragments.length; i++) {
            if (indexStep>0) {
                indexStep--;
                continue;
            }

            String fragment = fragments[i];
            if (fragment.matches(buttonsRegex)) {
                // Under these three conditions, a single unlockFullGame phrase replaces the whole
                // button list.
                if (!Store.shared.isImmortalProductPurchased() && this.block.index >= 10 && Progress.shared.notReadFullGamePointsYet(10)) {
                    createUnlockFullGame(phraseIndex);
                    return;
                }
                createButtons(Arrays.copyOfRange(fragments, i + 1, fragments.length), phraseIndex);
                return;
            } else if (fragment.matches(endRegex)) {
                createEnd(Arrays.copyOfRange(fragments, i + 1, fragments.length), phraseIndex, false);
                return;
            } else if (fragment.matches(happyEndRegex)) {
                createEnd(Arrays.copyOfRange(fragments, i + 1, fragments.length), phraseIndex, true);
                return;
            } else if (fragment.matches(writerRegex)) {
                Phrase.Align align = Phrase.Align.left;
                if (fragment.matches(alignRightRegex)) {
                    align = Phrase.Align.right;
                }
                indexStep = createWriter(Arrays.copyOfRange(fragments, i + 1, fragments.length), phraseIndex, align);
                // createWriter's count includes the closing marker, which creates no phrase. For
                // example, with "writer", "a", "b", "writer" and phraseIndex p, "a" gets p and "b"
                // gets p+1. The returned count is 3, so the next phrase gets p+2 and the three
                // lines are skipped.
                phraseIndex += indexStep - 1;
            } else if (Pattern.compile(Command.anyCommandRegex()).matcher(fragment).find()) {
                createCommand(fragment, phraseIndex);
                phraseIndex++;
            } else {
                createPhrase(fragment, phraseIndex);
                phraseIndex++;
            }
        }

    }

    void createButtons(String[] fragments, int index) {
        for (int i = 0; i < fragments.length; i++) {
            // Every button shares the point's phrase index; i gives its order within the list.
            Button phrase = new Button(fragments[i], this.block, this, i, index);
            actions.add(phrase);
        }
    }

    void createEnd(String[] fragments, int index, boolean isHappyEnd) {
        int indexStep = 0;
        for (String fragment : fragments) {
            indexStep++;
            // With index 4 and two lines, the end phrases get 4 and 5 and the newGameButtons
            // phrase gets 6. With no lines, that phrase gets index 4.
            Phrase phrase = new Phrase(fragment, this.block, this, Phrase.PhraseType.end, index + indexStep - 1);
            actions.add(phrase);
        }
        Phrase phrase = new Phrase("", this.block, this, Phrase.PhraseType.newGameButtons, index + indexStep);
        phrase.isHappyEnd = isHappyEnd;
        actions.add(phrase);
    }

    void createUnlockFullGame(int index) {
        Phrase phrase = new Phrase("", this.block, this, Phrase.PhraseType.unlockFullGame, index);
        actions.add(phrase);
    }

    int createWriter(String[] fragments, int index, Phrase.Align align) {
        int indexStep = 0;
        for (String fragment : fragments) {
            indexStep++;
            // The break happens after the increment, so the returned count includes the marker
            // line. Without a closing marker, every remaining line becomes a writer phrase.
            if (fragment.matches(writerRegex)) break;

            Phrase phrase = new Phrase(fragment, this.block, this, Phrase.PhraseType.writer, index + indexStep - 1);
            phrase.align = align;
            actions.add(phrase);
        }
        return indexStep;
    }

    void createCommand(String fragment, int index) {
        Command command = new Command(fragment, this.block, this, index);
        actions.add(command);
    }

    void createPhrase(String fragment, int index) {
        Phrase phrase = new Phrase(fragment, this.block, this, Phrase.PhraseType.character, index);
        actions.add(phrase);
    }

    public void filterButtons() {
        List<Button> buttonList = new ArrayList<>();
        for (int i = this.currentActionIndex; i < actions.size(); i++) {
            // The cast assumes every action from currentActionIndex onward is a Button.
            Button button = (Button) actions.get(i);
            if (button.isShowButton()) buttonList.add(button);
        }
        if (buttonList.size() < 1) return;

        for (int i = 0; i < buttonList.size(); i++) {
            Button button = buttonList.get(i);
            // A lone visible button is normal; with several, the first is up, the last is down and
            // the rest are center. Hidden buttons keep their previous position.
            if (i == 0 && i == buttonList.size() - 1) {
                button.buttonPosition = Button.Position.normal;
            } else if (i == 0) {
                button.buttonPosition = Button.Position.up;
            } else if (i == buttonList.size() - 1) {
                button.buttonPosition = Button.Position.down;
            } else {
                button.buttonPosition = Button.Position.center;
            }
        }
    }

}
