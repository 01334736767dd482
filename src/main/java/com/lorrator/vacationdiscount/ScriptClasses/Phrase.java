/*
 * Represents one displayed line of script output. makeAction records an opened ending for
 * newGameButtons phrases, adds the phrase to the shared phrase table (buttons only when their
 * condition holds), and during loading replays a saved button choice. It returns true only for a
 * replayed press, so otherwise the parent walk carries on. readTime gives the delay
 * scheduleMakeAction waits before the next step.
 */
package com.lorrator.vacationdiscount.ScriptClasses;

import com.lorrator.vacationdiscount.logic.Progress;
import com.lorrator.vacationdiscount.logic.RateUtils;

public class Phrase extends Action {
    public enum PhraseType { character, player, button, writer, end, newGameButtons, unlockFullGame }
    public enum Align { left, center, right }

    public PhraseType phraseType;
    public boolean isRoundBubble = false;
    public Align align = Align.left;
    public boolean isHappyEnd = false;

    public int phraseIndex;

    // MARK: -

    Phrase(String text, Block fromBlock, Point fromPoint, PhraseType phraseType, int phraseIndex) {
        super(text, Action.ActionType.phrase);
        block = fromBlock;
        point = fromPoint;

        this.phraseType = phraseType;
        this.phraseIndex = phraseIndex;

        deserialize();
    }

    boolean makeAction() {
        int score_start = Progress.shared.endsOpened.size();

        if (phraseType == PhraseType.newGameButtons) {
            if (isHappyEnd) {
                Progress.addEndOpened(block.index, point.index);
            } else {
                Progress.addBadEndOpened(block.index, point.index);
            }

            RateUtils.showRateDialogIfNeed(isHappyEnd);
        }

        // Non-button phrases are always added; buttons only when isShowButton is true.
        if (!(phraseType == PhraseType.button) || ((Button) this).isShowButton()) {
            TableViewPhrases.shared.addPhrase(this);
        }

        // During loading, the button whose index equals the saved decision is pressed and true
        // stops the walk; other buttons return false so the walk moves on to the next sibling.
        if (Progress.shared.isLoading) {
            if (this instanceof  Button) {
                Button button = (Button)this;

                if (button.buttonIndex == Progress.shared.nextLoadingIndexDecision()) {
                    button.buttonPressed();
                    return true;
                } else {
                    return false;
                }

            }
        }

        // These types put the table into editing mode; the visible rows are refreshed only outside
        // loading.
        boolean shouldReloadTableView = (phraseType == PhraseType.newGameButtons || phraseType == PhraseType.unlockFullGame);

        if (shouldReloadTableView) {
            TableViewPhrases.shared.setEditing(true);
            if (!Progress.shared.isLoading) {
                TableViewPhrases.shared.tableView.getAdapter().notifyItemRangeChanged(0, TableViewPhrases.shared.count());
            }
        }

        debugPrint(text);
        return false;
    }

    /**
     * Button-like types return 0, meaning no delay. Text costs 0.065 s per character, or 0.055 for
     * player lines, with a 2.5 s floor: a 20-character character line gives 1.3, raised to 2.5,
     * and 100 characters give 6.5.
     */
    double readTime() {
        if (!(phraseType == PhraseType.button) &&
                !(phraseType == PhraseType.newGameButtons) &&
                !(phraseType == PhraseType.unlockFullGame)) {
            double baseValue = 0.065;

            if (phraseType == PhraseType.player) {
                baseValue = 0.055;
            }

            double resultWithGiveTime = text.length() * baseValue;

            // short phrases still take at least this long
            double maxTimeForSmallText = 2.5;
            if (maxTimeForSmallText > resultWithGiveTime) {
                resultWithGiveTime = maxTimeForSmallText;
            }

            return resultWithGiveTime;
        }

        return 0;
    }
}
