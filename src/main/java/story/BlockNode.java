/*
 * Strips line comments and collapses blank-line runs in a block's script, then splits it at "::"
 * number markers and turns each section into a point child.
 */
package story;

public class BlockNode extends StoryNode {
  public int number;
  public String title;
  String sectionPattern = "\\s*::\\s*\\d+\\s*";

  public BlockNode(String addText, int addNumber, String addTitle) {
    super(addText);
    type = NodeType.block;
    number = addNumber;
    title = addTitle;
  }

  public void build() {
    super.build();

    text = text.replaceAll(commentPattern, "");
    text = text.replaceAll(blankLinePattern, "\n");
    // Text before the first marker is dropped because the loop starts at 1, so "a :: 1 b :: 2 c"
    // gives point 0 "b" and point 1 "c".
    String[] sections = text.split(sectionPattern);

    for (int i = 1; i < sections.length; i++) {
      String sectionText = sections[i].trim();
      StoryNode section = new PointNode(sectionText, this, i - 1);
      section.block = this; // necessary?
      children.add(section);
    }
  }
}
