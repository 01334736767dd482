/*
 * Evaluates a condition string against item values held by Script.shared. isTrue splits on "||"
 * first and then on "&&", so "&&" binds tighter, and each part is evaluated as a new Condition.
 * Without either, comparison operators are tried in a fixed order and the first one that splits
 * the text decides; operands are integer literals or item names. A single word with no operator is
 * true when that item's value is at least 1, and anything else evaluates to false.
 */
package com.lorrator.vacationdiscount.ScriptClasses;

public class Condition extends Action {
    /**
     * These are regex patterns for String.split, which is why OR escapes the pipe characters.
     */
    String AND = "&&";
    String OR = "\\|\\|";
    String LESS = "<";
    String GREATER = ">";
    String LESS_OR_EQUAL = "<=";
    String GREATER_OR_EQUAL = ">=";
    String EQUAL = "==";
    String NOT_EQUAL = "!=";

    Condition(String scriptSubstring, ActionType type) {
        super(scriptSubstring, type);
        deserialize();
    }

    Condition(String scriptSubstring) {
        this(scriptSubstring, ActionType.condition);
    }

    boolean isTrue() {
        String[] orSubstrings = splitToStringOperands(OR);
        if (orSubstrings != null) {
            for (String subS : orSubstrings) {
                Condition condition = new Condition(subS);

                if (condition.isTrue()) {
                    debugPrint("\tcondition: " + text + " is true");
                    return true;
                }
            }
            debugPrint("\tcondition: " + text + " is false");
            return false;
        }

        String[] andSubstrings = splitToStringOperands(AND);
        if (andSubstrings != null) {

            for (String subS : andSubstrings) {
                Condition condition = new Condition(subS);

                if (!condition.isTrue()) {
                    debugPrint("\tcondition: " + text + " is false");
                    return false;
                }
            }
            debugPrint("\tcondition: " + text + " is true");
            return true;
        }

        // "<=" and ">=" must be tried before "<" and ">": splitting "a <= 3" on "<" would give "a"
        // and "= 3", and "= 3" would be looked up as an item name.
        int[] lessOrEqualNumbers = splitToOperands(LESS_OR_EQUAL);
        if (lessOrEqualNumbers != null) {
            debugPrint("\tcondition: " + text + " is " + (lessOrEqualNumbers[0] <= lessOrEqualNumbers[1]));
            return (lessOrEqualNumbers[0] <= lessOrEqualNumbers[1]);
        }

        int[] greaterOrEqualNumbers = splitToOperands(GREATER_OR_EQUAL);
        if (greaterOrEqualNumbers != null) {
            debugPrint("\tcondition: " + text + " is " + (greaterOrEqualNumbers[0] >= greaterOrEqualNumbers[1]));
            return (greaterOrEqualNumbers[0] >= greaterOrEqualNumbers[1]);

        }

        int[] lessNumbers = splitToOperands(LESS);
        if (lessNumbers != null) {
            debugPrint("\tcondition: " + text + " is " + (lessNumbers[0] < lessNumbers[1]));
            return (lessNumbers[0] < lessNumbers[1]);
        }

        int[] greatNumbers = splitToOperands(GREATER);
        if (greatNumbers != null) {
            debugPrint("\tcondition: " + text + " is " + (greatNumbers[0] > greatNumbers[1]));
            return (greatNumbers[0] > greatNumbers[1]);
        }

        int[] equalNumbers = splitToOperands(EQUAL);
        if (equalNumbers != null) {
            debugPrint("\tcondition: " + text + " is " + (equalNumbers[0] == equalNumbers[1]));
            return (equalNumbers[0] == equalNumbers[1]);
        }

        int[] notEqualNumbers = splitToOperands(NOT_EQUAL);
        if (notEqualNumbers != null) {
            debugPrint("\tcondition: " + text + " is " + (notEqualNumbers[0] != notEqualNumbers[1]));
            return (notEqualNumbers[0] != notEqualNumbers[1]);
        }

        // Several words with no operator are treated as malformed and yield false.
        String[] components = text.split(Command.spaceRegex);
        if (components.length == 1) {
            debugPrint("\tcondition: " + text + " is " + (Script.shared.getItem(text) >= 1));
            return Script.shared.getItem(text) >= 1;
        }

        debugPrint("Ошибка в условии \"" + text + "\"");
        return false;
    }

    /**
     * Returns null when the symbol does not split the text; only the first two pieces are used, so
     * "a < b < c" compares a and b. "coins >= 5" gives {item value of coins, 5}.
     */
    int[] splitToOperands(String symbols) {
        String[] operands = text.split(symbols);
        if (operands.length < 2) { return null; }

        String value1Str = operands[0].trim();
        String value2Str = operands[1].trim();

        int value1;
        int value2;

        // operands that are not numbers are item names
        try {
            value1 = Integer.parseInt(value1Str);
        } catch (NumberFormatException e) {
            value1 = Script.shared.getItem(value1Str);
        }

        try {
            value2 = Integer.parseInt(value2Str);
        } catch (NumberFormatException e) {
            value2 = Script.shared.getItem(value2Str);
        }

        int[] numbers = {value1, value2};
        return numbers;
    }

    /**
     * split drops trailing empty strings, so "a||" yields one piece and returns null, falling
     * through to the comparisons.
     */
    String[] splitToStringOperands(String symbols) {
        String[] operands = text.split(symbols);
        if (operands.length < 2) { return null; }
        return operands;
    }

    /**
     * Nothing is parsed up front; isTrue re-splits the text on every call.
     */
    @Override
    void deserializeCondition() {
    }
}
