/*
 * Parses one block of script text into points: comments are stripped, blank runs collapsed, and
 * the text is split on "::" markers, each following piece becoming a Point child in order.
 */
package com.lorrator.vacationdiscount.ScriptClasses;

public class Block extends Action {
    String pointRegex = "\\s*::\\s*\\d+\\s*";
    public String name;
    public int index;

    public Block(String scriptSubstring, int index, String name) {
        super(scriptSubstring);
        type = ActionType.block;
        this.index = index;
        this.name = name;
    }

    @Override
    public void deserializeCondition() {
        super.deserializeCondition();

        text = text.replaceAll(commentRegex, "").replaceAll(emptyStringRegex, "\n");

        String[] pointSubstrings = text.split(pointRegex);

        // Starts at 1 because text before the first marker is not a point; points are numbered by
        // position from 0, and the number after "::" is dropped by the split.
        for (int i = 1; i < pointSubstrings.length; i++) {
            String subS = pointSubstrings[i].trim();

            Point point = new Point(subS, this, i - 1);
            point.block = this;
            actions.add(point);
        }
    }
}
