/*
 * Evaluates a condition expression against item values in the game state. evaluate() splits first
 * on "||" and then on "&&", evaluating each part as a new ConditionNode, so "||" binds loosest.
 * Otherwise it tries the comparison operators in a fixed order. A lone word is true when that
 * item's count is at least 1. build() is empty, so all parsing happens inside evaluate.
 */
package story;

public class ConditionNode extends StoryNode {
  String andOperator = "&&";
  String orOperator = "\\|\\|";

  String lessOp = "<";
  String greaterOp = ">";
  String lessEqualOp = "<=";
  String greaterEqualOp = ">=";
  String equalOp = "==";
  String notEqualOp = "!=";

  ConditionNode(String addText) {
    this(addText, NodeType.condition);
  }

  ConditionNode(String addText, NodeType addType) {
    super(addText, addType);
    init();
  }

  void build() {
  }

  // Operands are either numbers or item names whose current value is used
  int[] parseOperands(String operator) {
    // Returns null when the operator is absent or has nothing after it: "gold<" splits into just
    // "gold". For "gold >= 3" the first operand is the item gold and the second is 3.
    String[] parts = text.split(operator);
    if (parts.length < 2) return null;

    parts[0] = parts[0].trim();
    parts[1] = parts[1].trim();

    int first = 0;
    int second = 0;

    try {
      first = Integer.parseInt(parts[0]);
    }
    catch (NumberFormatException ex) {
      first = GameState.instance.getItem(parts[0]);
    }

    try {
      second = Integer.parseInt(parts[1]);
    }
    catch (NumberFormatException ex) {
      second = GameState.instance.getItem(parts[1]);
    }

    return new int[] { first, second };
  }

  String[] splitBy(String operator) {
    // The operator is a regex, which is why "||" is stored escaped.
    String[] parts = text.split(operator);
    return parts.length < 2 ? null : parts;
  }

  boolean evaluate() {
    // For "a && b || c" the parts are "a && b" and "c"; the first part then goes through the "&&"
    // branch, and the first true part ends the loop.
    if (splitBy(orOperator) != null) {
      for (String part : splitBy(orOperator)) {
        ConditionNode node = new ConditionNode(part);
        if (node.evaluate()) {
          log("\tcondition: " + text + " is true");
          return true;
        }
      }
      log("\tcondition: " + text + " is false");
      return false;
    }

    if (splitBy(andOperator) != null) {
      for (String part : splitBy(andOperator)) {
        ConditionNode node = new ConditionNode(part);
        if (!node.evaluate()) {
          log("\tcondition: " + text + " is false");
          return false;
        }
      }
      log("\tcondition: " + text + " is true");
      return true;
    }

    // The two-character operators come first because splitting "gold <= 3" on "<" would leave "=
    // 3" as an operand, which is not a number.
    if (parseOperands(lessEqualOp) != null) {
      int[] operands = parseOperands(lessEqualOp);
      log("\tcondition: " + text + " is " + (operands[0] <= operands[1]));
      return operands[0] <= operands[1];
    }

    if (parseOperands(greaterEqualOp) != null) {
      int[] operands = parseOperands(greaterEqualOp);
      log("\tcondition: " + text + " is " + (operands[0] >= operands[1]));
      return operands[0] >= operands[1];
    }

    if (parseOperands(lessOp) != null) {
      int[] operands = parseOperands(lessOp);
      log("\tcondition: " + text + " is " + (operands[0] < operands[1]));
      return operands[0] < operands[1];
    }

    if (parseOperands(greaterOp) != null) {
      int[] operands = parseOperands(greaterOp);
      log("\tcondition: " + text + " is " + (operands[0] > operands[1]));
      return operands[0] > operands[1];
    }

    if (parseOperands(equalOp) != null) {
      int[] operands = parseOperands(equalOp);
      log("\tcondition: " + text + " is " + (operands[0] == operands[1]));
      return operands[0] == operands[1];
    }

    if (parseOperands(notEqualOp) != null) {
      int[] operands = parseOperands(notEqualOp);
      log("\tcondition: " + text + " is " + (operands[0] != operands[1]));
      return operands[0] != operands[1];
    }

    // A single word such as "key" is true when that item is at least 1; any other text is logged
    // and evaluates to false.
    String[] parts = text.split(CommandNode.whitespace);
    if (parts.length == 1) {
      log("\tcondition: " + text + " is " + (GameState.instance.getItem(text) >= 1));
      return GameState.instance.getItem(text) >= 1;
    }

    log("Ошибка в условии \"" + text + "\"");
    return false;
  }
}
