/*
 * One displayed line of dialogue or interface. advance() records endings and may prompt a rating
 * at end-of-game markers. It shows the phrase unless it is a button whose guard fails,
 * auto-selects the recorded button during replay, and reveals the button bar for new-game and
 * unlock markers. It returns true only when a replayed button was selected, meaning play has moved
 * on.
 */
package story;

import app.game.RateManager;

public class PhraseNode extends StoryNode {
  public enum PhraseKind { character, player, button, writer, end, newGameButtons, unlockFullGame }

  public PhraseKind kind;
  public int phraseIndex;
  public boolean isRoundBubble = false;

  public enum Alignment { left, center, right }

  public Alignment alignment = Alignment.left;

  public boolean happyEnd = false;

  PhraseNode(String addText, BlockNode addBlock, PointNode addPoint, PhraseKind addKind, int addIndex) {
    super(addText, NodeType.phrase);
    block = addBlock;
    point = addPoint;
    kind = addKind;
    phraseIndex = addIndex;
    init();
  }

  boolean advance() {
    if (kind == PhraseKind.newGameButtons) {
      if (happyEnd) {
        app.game.GameState.openEnd(block.number, point.number);
      }
      else {
        app.game.GameState.openBadEnd(block.number, point.number);
      }
      RateManager.showRateIfDue(happyEnd);
    }

    if (kind != PhraseKind.button || ((ButtonNode) this).isAvailable()) {
      Engine.instance.showPhrase(this);
    }

    // when replaying saved progress, the recorded choice is selected automatically
    if (app.game.GameState.instance.updating && this instanceof ButtonNode) {
      ButtonNode thisButton = (ButtonNode) this;
      // Each button in the group compares its own slot with the recorded decision, so only the
      // matching slot selects.
      if (thisButton.slot == app.game.GameState.instance.currentDecision()) {
        thisButton.select();
        return true;
      }
    }

    if (kind == PhraseKind.newGameButtons || kind == PhraseKind.unlockFullGame) {
      Engine.instance.showButtons(true);
      if (!app.game.GameState.instance.updating) {
        // Outside replay, every shown row is refreshed so the list redraws with the buttons
        // visible.
        Engine.instance.list.getAdapter().notifyItemRangeChanged(0, Engine.instance.phraseCount());
      }
    }

    log(text);
    return false;
  }

  double estimateDuration() {
    // Buttons and markers take no time, so scheduleNext advances past them at once.
    if (kind == PhraseKind.button || kind == PhraseKind.newGameButtons || kind == PhraseKind.unlockFullGame) return 0.0;
    double perLetter = 0.065;
    if (kind == PhraseKind.player) perLetter = 0.055;
    double duration = text.length() * perLetter;
    // A 20-character line gives 20 × 0.065 = 1.3 s, raised to the 2.5 s minimum; a 100-character
    // player line gives 5.5 s.
    if (2.5 > duration) duration = 2.5;
    return duration;
  }
}
