/*
 * Parses a button line made of an optional "??condition??" prefix, one command and a title, then
 * builds the command as its only child and derives the title and phrase text from what is left.
 * isShowButton decides whether Phrase.makeAction adds the button to the phrase table.
 * buttonPressed records the chosen index in Progress and runs the command. The button with index 0
 * first calls point.filterButtons before the usual phrase handling.
 */
package com.lorrator.vacationdiscount.ScriptClasses;

import com.lorrator.vacationdiscount.logic.Progress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Button extends Phrase {

    public enum Position { normal, up, center, down }

    public Position buttonPosition = Position.normal;

    public String title;
    String conditionText;
    String phrase;

    int buttonIndex;

    Button(String text,
           Block fromBlock,
           Point fromPoint,
           int buttonIndex,
           int phraseIndex) {
        super(text, fromBlock, fromPoint, PhraseType.button, phraseIndex);

        this.buttonIndex = buttonIndex;
        this.phraseIndex = phraseIndex;
    }

    @Override
    void deserializeCondition() {
        // The condition prefix must be removed first so the command search and title below see
        // only the rest of the text.
        findButtonCondition();

        Pattern commandPattern = Pattern.compile(Command.anyCommandRegex());
        Matcher commandMatcher = commandPattern.matcher(text);
        // The text must contain a command; without a match, group throws IllegalStateException.
        commandMatcher.find();
        String commandText = commandMatcher.group();
        Command command = new Command(commandText, block, point, phraseIndex);
        actions.add(command);

        String titleText = text.replace(commandText, "");

        Pattern titlePattern = Pattern.compile(buttonRegex);
        Matcher titleMatcher = titlePattern.matcher(titleText);

        // Bracketed pieces are joined with spaces, e.g. "[Go] [home]" gives "Go home"; without
        // brackets the whole remaining text is the title.
        title = "";
        while (titleMatcher.find()) {
            String group = titleMatcher.group();
            title += (title.isEmpty() ? "" : " ") + group.replaceAll("[\\[\\]]", "");
        }
        if (title.isEmpty()) {
            title = titleText;
        }

        phrase = titleText.replaceAll("[\\[\\]]", "");
    }

    void findButtonCondition() {
        // matches needs the whole text to fit "??x??y"; e.g. "??key?? [Open] >>3" leaves text
        // "[Open] >>3" and conditionText "key".
        if (text.matches(Command.conditionRegex)) {

            Pattern conditionPattern = Pattern.compile(Command.conditionIfOnlyRegex);
            Matcher conditionMatcher = conditionPattern.matcher(text);
            conditionMatcher.find();
            String conditionSubstring = conditionMatcher.group();

            text = text.replace(conditionSubstring, "").trim();
            conditionText = conditionSubstring.replaceAll(Command.questionRegex, "");
        } else {
            conditionText = "";
        }
    }

    boolean isShowButton() {
        return conditionText.isEmpty() || new Condition(conditionText).isTrue();
    }

    public void buttonPressed() {
        TableViewPhrases.shared.buttonPressed(this);

        // Phrase.makeAction compares buttonIndex with nextLoadingIndexDecision during loading, so
        // this recorded index lets the choice be replayed.
        Progress.saveIndexDecision(buttonIndex, true);

        // The only child is the Command added in deserializeCondition.
        currentAction().makeAction();
    }

    boolean makeAction() {
        if (buttonIndex == 0) {
            point.filterButtons();
        }

        return super.makeAction();
    }

}
