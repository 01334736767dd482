/*
 * A choice button built from one script line. Any leading "??...??" guard is removed first. The
 * first command found becomes its only child, and the bracketed parts of the rest make up the
 * label. Advancing slot 0 lays out the point's buttons. Selecting records the slot as a decision
 * and advances the command child.
 */
package story;

import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class ButtonNode extends PhraseNode {
  public enum ButtonPosition { normal, up, center, down };

  public ButtonPosition position = ButtonPosition.normal;

  int slot;

  String caption;
  String conditionText;
  public String label;

  ButtonNode(String addText, BlockNode addBlock, PointNode addPoint, int addSlot, int addPhraseIndex) {
    super(addText, addBlock, addPoint, PhraseKind.button, addPhraseIndex);
    slot = addSlot;
    phraseIndex = addPhraseIndex;
  }

  void build() {
    parseConditions();

    Pattern pattern = Pattern.compile(CommandNode.combinedPattern());
    Matcher matcher = pattern.matcher(text);
    // The result of find() is not checked, so a line with no command makes group() throw
    // IllegalStateException.
    matcher.find();
    String commandText = matcher.group();
    CommandNode command = new CommandNode(commandText, block, point, phraseIndex);
    children.add(command);

    String withoutCommand = text.replace(commandText, "");
    pattern = Pattern.compile(bracketPattern);
    matcher = pattern.matcher(withoutCommand);
    label = "";
    // For "[Go] [left] >>3" the command is ">>3" and the bracket parts join into the label "Go
    // left"; with no brackets the whole remainder is the label.
    while (matcher.find()) {
      String part = matcher.group();
      part = part.replaceAll("[\\[\\]]", "");
      label += (label.isEmpty() ? "" : " ") + part;
    }

    if (label.isEmpty()) {
      label = withoutCommand;
    }

    caption = withoutCommand.replaceAll("[\\[\\]]", "");
  }

  @Override boolean advance() {
    // Only the first slot triggers layout, so positions are set once per group, before the first
    // button is shown.
    if (slot == 0) point.layoutButtons();
    return super.advance();
  }

  public void select() {
    Engine.instance.showButton(this);
    app.game.GameState.addDecision(slot, true);
    next().advance();
  }

  void parseConditions() {
    if (text.matches(CommandNode.conditionPattern)) {
      Pattern pattern = Pattern.compile(CommandNode.conditionBlockPattern);
      Matcher matcher = pattern.matcher(text);
      matcher.find();
      String conditionCommand = matcher.group();
      text = text.replace(conditionCommand, "").trim();
      conditionText = conditionCommand.replaceAll(CommandNode.conditionSeparator, "");
    }
    else {
      conditionText = "";
    }
  }

  boolean isAvailable() {
    // An unguarded button is always available; a guarded one is re-evaluated against current item
    // values on every call.
    if (conditionText.isEmpty()) return true;
    ConditionNode node = new ConditionNode(conditionText);
    return node.evaluate();
  }
}
