/*
 * Parses and runs one script command. build() picks a type by testing the text against patterns in
 * a fixed order, and advance() dispatches on it: block or point jumps, sequences, weighted random
 * choices, item counter changes and if/else conditions. Compound commands create nested
 * CommandNodes for their parts and pass back whether one of them jumped. Item changes return false
 * so play continues. During replay, jumps only set pending targets on the game state, and
 * StoryNode applies them after the outermost advance.
 */
package story;

import java.util.ArrayList;
import java.util.Random;


public class CommandNode extends StoryNode {
  static String numberPattern = "\\d+";
  static String whitespace = "\\s+";

  /**
   * Used with find() to detect whether a command occurs anywhere in a line; the leftmost match in
   * the line is returned.
   */
  static String combinedPattern() {
    return blockCommandPattern + numberPattern + "|" + pointCommandPattern + numberPattern + "|" + sequencePattern + "|" + randomPattern +
      "|" + plusPattern + "|" + minusPattern + "|" + equalPattern + "|" + conditionPattern;
  }
  static String plusOperator = "\\+\\+";
  static String minusOperator = "--";
  static String equalOperator = "==";

  static String plusPattern = "\\+\\+\\s*\\S+\\s*\\d*";
  static String minusPattern = "--\\s*\\S+\\s*\\d*";
  static String equalPattern = "==\\s*\\S+\\s*\\d+";

  static String blockCommandPattern = ">>\\s*block\\s*";
  static String pointCommandPattern = ">>\\s*";
  /**
   * Greedy, so it spans from the first to the last "&&" on the line.
   */
  static String sequencePattern = "&&.*&&";
  static String randomPattern = "\\|\\|.*\\|\\|";
  /**
   * conditionPattern needs something after the closing "??", while conditionBlockPattern matches
   * only the "??...??" guard, which contains no "?".
   */
  static String conditionPattern = "\\?\\?.+\\?\\?.+";
  static String conditionBlockPattern = "\\?\\?[^\\?]+\\?\\?";
  static String sequenceSeparator = "&&";
  static String randomSeparator = "\\|\\|";
  static String weightSeparator = "%";
  static String conditionSeparator = "\\?\\?";
  static String targetSeparator = "::";

  int phraseIndex;

  CommandNode(String addText, NodeType addType, int addIndex) {
    super(addText, addType);
    phraseIndex = addIndex;
    // Building happens here, so the type is already resolved when a constructor returns.
    init();
  }

  CommandNode(String addText, BlockNode addBlock, PointNode addPoint, int addIndex) {
    this(addText, NodeType.command, addIndex);
    block = addBlock;
    point = addPoint;
  }

  @Override void build() {
    // The first full match wins. If none matches, the type stays command, which runByType shows as
    // a plain character phrase.
    if (text.matches(blockCommandPattern + numberPattern)) {
      type = NodeType.nextBlock;
    }
    else if (text.matches(pointCommandPattern + numberPattern)) {
      type = NodeType.nextPoint;
    }
    else if (text.matches(sequencePattern)) {
      type = NodeType.sequence;
    }
    else if (text.matches(randomPattern)) {
      type = NodeType.random;
    }
    else if (text.matches(plusPattern)) {
      type = NodeType.plusItem;
    }
    else if (text.matches(minusPattern)) {
      type = NodeType.minusItem;
    }
    else if (text.matches(equalPattern)) {
      type = NodeType.equalItem;
    }
    else if (text.matches(conditionPattern)) {
      type = NodeType.conditionIfElse;
    }
  }

  @Override boolean advance() {
    return runByType();
  }

  /**
   * Returns true when play moved to another block or point, so the caller stops stepping, and
   * false when the next child should follow.
   */
  boolean runByType() {
    switch (type) {
      case nextBlock:
        return runGoToBlock();
      case nextPoint:
        return runGoToPoint();
      case sequence:
        return runSequence();
      case random:
        return runRandom();
      case plusItem:
        return runPlusItem();
      case minusItem:
        return runMinusItem();
      case equalItem:
        return runEqualItem();
      case conditionIfElse:
        return runConditionIfElse();
      default:
        PhraseNode phrase = new PhraseNode(text, block, point, PhraseNode.PhraseKind.character, phraseIndex);
        return phrase.advance();
    }
  }

  boolean runNested(String nestedCommand) {
    CommandNode command = new CommandNode(nestedCommand, block, point, phraseIndex);
    return command.advance();
  }

  /**
   * "&& ++gold 2 && >>4 &&" splits into "", " ++gold 2 " and " >>4 " (String.split drops the
   * trailing empty part). Parts run in order and stop at the first one that jumps.
   */
  boolean runSequence() {
    String[] parts = text.split(sequenceSeparator);
    log("SEQUENCE");
    for (int i = 1; i < parts.length; i++) {
      if (runNested(parts[i])) return true;
    }
    return false;
  }

  boolean runRandom() {
    ArrayList<Integer> values = new ArrayList<>();
    ArrayList<String> commands = new ArrayList<>();

    // "|| 30% >>2 || 70% >>3 ||" yields weights [30, 70] and commands ">>2" and ">>3"; the weight
    // must be an integer before "%".
    String[] parts = text.split(randomSeparator);
    for (int i = 1; i < parts.length; i++) {
      String[] subparts = parts[i].split(weightSeparator);
      values.add(Integer.parseInt(subparts[0].trim()));
      commands.add(subparts[1]);
    }

    log("RANDOM\n\tvalues: " + values + "\n\tcommands: " + commands);

    Random rnd = new Random();
    // Yields a roll from 1 to 100 inclusive.
    int number = rnd.nextInt(100) + 1;

    // when replaying saved progress, the recorded decision is used instead
    if (app.game.GameState.instance.updating) {
      number = app.game.GameState.instance.currentDecision();
    }

    // The roll is recorded whether it was fresh or replayed, so later replays can reproduce it.
    app.game.GameState.addDecision(number, false);
    log("\trandom: " + number);

    int sum = 0;
    for (int i = 0; i < values.size(); i++) {
      // Cumulative ranges: with weights [30, 70], a roll of 45 fails 45 <= 30, then passes 45 <=
      // 100 and runs the second command. If the weights total less than 100, a high roll matches
      // nothing and false is returned.
      if (number <= sum + values.get(i)) {
        return runNested(commands.get(i));
      }
      sum += values.get(i);
    }
    return false;
  }

  boolean runGoToBlock() {
    String blockNumberText = text.replaceAll(blockCommandPattern, "");
    int blockNumber = Integer.parseInt(blockNumberText);

    // During replay the jump is only stored and is carried out by StoryNode.applyPendingJumps once
    // nesting returns to zero.
    if (app.game.GameState.instance.updating) {
      GameState.instance.pendingBlock = blockNumber;
    }
    else {
      GameState.instance.openBlock(blockNumber);
    }

    log("GOTO BLOCK: " + blockNumber);
    return true;
  }

  boolean runGoToPoint() {
    String pointNumberText = text.replaceAll(pointCommandPattern, "");
    int pointNumber = Integer.parseInt(pointNumberText);

    if (app.game.GameState.instance.updating) {
      GameState.instance.pendingPoint = pointNumber;
    }
    else {
      GameState.instance.goToPoint(pointNumber, GameState.instance.index);
    }

    log("GOTO POINT: " + pointNumber);
    return true;
  }

  /**
   * "++gold 5" adds 5 to the current value, but a bare "++key" sets the item to 1 instead of
   * incrementing it.
   */
  boolean runPlusItem() {
    String command = text.replaceAll(plusOperator, "");
    command = command.trim();

    String[] parts = command.split(whitespace);
    String item = parts[0];

    if (parts.length == 2) {
      String value = parts[1];
      int number = GameState.instance.getItem(item);
      number += Integer.parseInt(value);
      GameState.instance.setItem(item, number);
    }
    else {
      GameState.instance.setItem(item, 1);
    }
    log("PLUS ITEM: " + item + " VALUE: " + GameState.instance.getItem(item));
    return false;
  }

  /**
   * "--gold 5" subtracts and clamps at 0; a bare "--key" resets the item to 0.
   */
  boolean runMinusItem() {
    String command = text.replaceAll(minusOperator, "");
    command = command.trim();

    String[] parts = command.split(whitespace);
    String item = parts[0];

    if (parts.length == 2) {
      String value = parts[1];
      int number = GameState.instance.getItem(item);
      number -= Integer.parseInt(value);
      if (number <= 0) number = 0;
      GameState.instance.setItem(item, number);
    }
    else {
      GameState.instance.setItem(item, 0);
    }
    log("MINUS ITEM: " + item + " VALUE: " + GameState.instance.getItem(item));
    return false;
  }

  boolean runEqualItem() {
    String command = text.replaceAll(equalOperator, "");
    command = command.trim();

    // The value must be separated from the name by whitespace, because parts[1] is read
    // unconditionally.
    String[] parts = command.split(whitespace);
    String item = parts[0];
    String value = parts[1];

    int number = Integer.parseInt(value);
    GameState.instance.setItem(item, number);
    log("EQUAL ITEM: " + item + " VALUE: " + GameState.instance.getItem(item));
    return false;
  }

  boolean runConditionIfElse() {
    // "?? gold >= 3 ?? >>5 :: >>6" splits into "", " gold >= 3 " and " >>5 :: >>6"; the last part
    // is then split on "::" into the then and else commands.
    String[] parts = text.split(conditionSeparator);
    ConditionNode condition = new ConditionNode(parts[1]);
    parts[2] = parts[2].trim();
    String[] subparts = parts[2].split(targetSeparator);

    if (condition.evaluate()) {
      log("CONDITION IF " + parts[1].trim() + " THEN " + subparts[0].trim());
      return runNested(subparts[0]);
    }
    else {
      // With no else part and a false condition, nothing runs and play continues.
      if (subparts.length == 2) {
        log("CONDITION IF " + parts[1].trim() + " THEN " + subparts[0].trim() + " ELSE " + subparts[1].trim());
        return runNested(subparts[1]);
      }
    }
    return false;
  }
}
