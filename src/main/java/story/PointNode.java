/*
 * Turns a point's text into child nodes line by line. Plain lines become commands or phrases,
 * depending on whether a command pattern occurs in them. A writer marker wraps a run of writer
 * lines up to the next writer marker. A buttons, end or happy_end marker consumes all remaining
 * lines as buttons or ending phrases and stops parsing. The phrase index given to children
 * advances per created child, not per source line. layoutButtons later assigns visual positions to
 * the buttons that are still available.
 */
package story;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lorrator.vacationdiscount.logic.GameApp;

import app.game.PurchaseManager;

public class PointNode extends StoryNode {

  /**
   * Markers are matched against the whole line, and the trailing ".*" allows extra words such as
   * "::writer right".
   */
  public String buttonsMarker = "::\\s*buttons.*";
  public String endMarker = "::\\s*end.*";
  public String happyEndMarker = "::\\s*happy_end.*";
  public String writerMarker = "::\\s*writer.*";
  public String rightMarker = ".*right.*";
  public int number;

  public PointNode(String addText, BlockNode addBlock, int addIndex) {
    super(addText);
    type = NodeType.point;
    block = addBlock;
    number = addIndex;
  }

  public void build() {
    String[] lines = text.split("\n");
    int index = 0;
    // Counts lines already consumed by addWriters that the loop must skip.
    int ignore = 0;

    for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
      if (ignore > 0) {
        ignore--;
      }
      else {
        String line = lines[lineIndex];
        if (line.matches(buttonsMarker)) {
          GameApp.log("blockIndex: " + block.number);
          // In block 10 or later, without a purchase and when hasNoPointsFrom(10) holds, the
          // button lines are dropped and one unlock phrase is added instead.
          if (!PurchaseManager.instance.isPurchased() && block.number >= 10 && app.game.GameState.instance.hasNoPointsFrom(10)) {
            addUnlockFullGame(index);
            break;
          }
          else {
            addButtons(Arrays.copyOfRange(lines, lineIndex + 1, lines.length), index);
            break;
          }
        }
        else if (line.matches(endMarker)) {
          addEnding(Arrays.copyOfRange(lines, lineIndex + 1, lines.length), index, false);
          break;
        }
        else if (line.matches(happyEndMarker)) {
          addEnding(Arrays.copyOfRange(lines, lineIndex + 1, lines.length), index, true);
          break;
        }
        else if (line.matches(writerMarker)) {
          PhraseNode.Alignment align = line.matches(rightMarker) ? PhraseNode.Alignment.right : PhraseNode.Alignment.left;
          // A marker, two text lines and a closing marker give a return of 3: those 3 lines are
          // skipped, and index grows by 2, one per writer phrase.
          ignore = addWriters(Arrays.copyOfRange(lines, lineIndex + 1, lines.length), index, align);
          index += ignore - 1;
        }
        else {
          Pattern pattern = Pattern.compile(CommandNode.combinedPattern());
          Matcher matcher = pattern.matcher(line);
          if (matcher.find()) {
            addCommand(line, index);
          }
          else {
            addPhrase(line, index);
          }
          index++;
        }
      }
    }
  }

  void addPhrase(String text, int phraseIndex) {
    PhraseNode phrase = new PhraseNode(text, block, this, PhraseNode.PhraseKind.character, phraseIndex);
    children.add(phrase);
  }

  void addCommand(String text, int commandIndex) {
    CommandNode command = new CommandNode(text, block, this, commandIndex);
    children.add(command);
  }

  void addUnlockFullGame(int phraseIndex) {
    PhraseNode unlockFullGame = new PhraseNode("", block, this, PhraseNode.PhraseKind.unlockFullGame, phraseIndex);
    children.add(unlockFullGame);
  }

  void addButtons(String[] lines, int phraseIndex) {
    int slot = 0;
    for (String line: lines) {
      // All buttons share one phraseIndex and are numbered by slot from 0 in line order; replay
      // compares this slot with the recorded decision.
      ButtonNode button = new ButtonNode(line, block, this, slot, phraseIndex);
      children.add(button);
      slot++;
    }
  }

  /**
   * Ending lines take consecutive indexes and the newGameButtons marker takes the next one: two
   * lines at 5 give 5 and 6, and the marker gets 7.
   */
  void addEnding(String[] lines, int phraseIndex, boolean happyEnd) {
    int index = 0;
    for (String line: lines) {
      index++;
      PhraseNode ending = new PhraseNode(line, block, this, PhraseNode.PhraseKind.end, phraseIndex + index - 1);
      children.add(ending);
    }
    PhraseNode newGame = new PhraseNode("", block, this, PhraseNode.PhraseKind.newGameButtons, phraseIndex + index);
    newGame.happyEnd = happyEnd;
    children.add(newGame);
  }

  // Returns the number of lines consumed, including the closing writer marker
  int addWriters(String[] lines, int phraseIndex, PhraseNode.Alignment align) {
    int index = 0;
    for (String line: lines) {
      index++;
      if (line.matches(writerMarker)) {
        break;
      }
      PhraseNode writer = new PhraseNode(line, block, this, PhraseNode.PhraseKind.writer, phraseIndex + index - 1);
      writer.alignment = align;
      children.add(writer);
    }
    return index;
  }

  /**
   * Starts from the current cursor and casts every remaining child to ButtonNode. This holds when
   * called from slot 0, because build adds buttons last and stops there.
   */
  public void layoutButtons() {
    ArrayList<ButtonNode> buttons = new ArrayList<>();
    for (int i = index; i < children.size(); i++) {
      ButtonNode button = (ButtonNode) children.get(i);
      if (button.isAvailable()) {
        buttons.add(button);
      }
    }

    if (buttons.size() < 1) return;

    for (int i = 0; i < buttons.size(); i++) {
      // Three available buttons get up, center and down; two get up and down; a lone button stays
      // normal.
      ButtonNode.ButtonPosition position = i == 0 ? ButtonNode.ButtonPosition.up : i == buttons.size() - 1 ? ButtonNode.ButtonPosition.down : ButtonNode.ButtonPosition.center;
      if (i == 0 && i == buttons.size() - 1) position = ButtonNode.ButtonPosition.normal;
      buttons.get(i).position = position;
    }
  }
}
