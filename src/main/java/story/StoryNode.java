/*
 * Base of the story tree. Each node holds trimmed text, a lazily built list of children and a
 * cursor index into them. advance() runs the child at the cursor. When that child reports no jump
 * and auto-play is on, step() moves the cursor and either advances again at once or posts the next
 * advance to the main looper after the current phrase's estimated duration. A static nesting
 * counter holds back pending jumps until the outermost advance finishes.
 */
package story;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class StoryNode {
  enum NodeType { script, block, point, phrase, command, nextBlock, nextPoint, sequence, random, plusItem, minusItem, equalItem, conditionIfElse, condition }

  public String text;
  NodeType type;
  public BlockNode block;
  public PointNode point;
  boolean initialized = false;
  public ArrayList<StoryNode> children = new ArrayList<>();
  int index = 0;

  String blankLinePattern = "\\n[\\s\\n]+";
  String commentPattern = "\\/\\/.*";
  String bracketPattern = "\\[[^\\[\\]]+\\]";

  StoryNode(String addText) {
    text = addText.trim();
  }

  StoryNode(String addText, NodeType addType) {
    text = addText.trim();
    type = addType;
  }

  /**
   * The flag makes build run at most once, so repeated next() calls do not rebuild the children.
   */
  void init() {
    if (!initialized) {
      build();
      initialized = true;
    }
  }

  void build() {
  }

  StoryNode next() {
    init();
    return index < children.size() ? children.get(index) : null;
  }

  static int nesting = 0;

  // Performs block/point jumps that were deferred, once the outermost advance has finished
  void applyPendingJumps() {
    if (nesting == 0) {
      if (GameState.instance.pendingBlock > -1) {
        GameState.instance.openBlock(GameState.instance.pendingBlock);
      }
      if (GameState.instance.pendingPoint > -1) {
        GameState.instance.goToPoint(GameState.instance.pendingPoint, GameState.instance.index);
      }
    }
  }

  boolean advance() {
    nesting++;
    // Any earlier delayed advance is dropped first, so at most one timer is alive at a time.
    cancelPending();
    Engine.instance.skipping = true;
    // Returns true without moving the cursor when auto-play is off, the children are exhausted, or
    // the child jumped.
    if (!GameState.autoPlay || next() == null || next().advance()) {
      nesting--;
      applyPendingJumps();
      return true;
    }
    else {
      step();
      nesting--;
      applyPendingJumps();
      return false;
    }
  }

  void step() {
    index++;
    if (!GameState.autoPlay) return;
    scheduleNext();
  }

  void scheduleNext() {
    PhraseNode phrase = Engine.instance.currentNode();

    // Advances immediately when there is no current phrase, during replay, for zero-duration
    // phrases, or while skipping; otherwise it waits.
    if (phrase == null || app.game.GameState.instance.updating || phrase.estimateDuration() <= 0 || Engine.instance.skipping) {
      advance();
    }
    else {
      postAfter(phrase.estimateDuration());
    }
  }

  // auto-play:
  static Handler handler;
  static StoryNode pending;

  /**
   * Lets a caller fire the scheduled advance early; advance() itself cancels the timer.
   */
  public static void runPending() {
    if (handler != null && pending != null) {
      pending.advance();
    }
  }

  void postAfter(double delay) {
    handler = new Handler(Looper.getMainLooper());
    // Converts seconds to milliseconds: 2.5 gives 2500.
    handler.postDelayed(new Runnable() { @Override public void run() { advance(); } }, (int)(1000 * delay));
    pending = this;
  }

  void cancelPending() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    handler = null;
    pending = null;
  }

  void log(String message) {
  }
}
