/*
 * Tests the story engine's nodes directly, without an activity. ConditionNode evaluates
 * expressions over the items, and CommandNode runs item changes, weighted random branches,
 * sequences, conditionals and jumps. PointNode splits a point's text into phrase, command and
 * button children according to ":: " markers and the block number, and ButtonNode reads its label,
 * condition and position. Two states are shared: story.GameState holds the items and the pending
 * point or block, while app.game.GameState holds the decisions, the updating flag and the visited
 * points. Both are rebuilt before each test, and replay sets recorded decisions so that random
 * commands become repeatable.
 */
package story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrator.vacationdiscount.GameTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the story's nodes follow: conditions, commands, points and buttons. */
public class StoryRulesTest extends GameTestBase {

    /**
     * The same object as GameState.instance, which the nodes read and write, so assertions see
     * their effects.
     */
    GameState story;

    @Before
    public void loadStory() {
        // The app-level state is reloaded first, which clears decisions and visited points left by
        // an earlier test.
        app.game.GameState.load();
        story = GameState.instance = new GameState();
    }

    boolean holds(String condition) {
        // Evaluated against the items in GameState.instance at the moment of the call.
        return new ConditionNode(condition).evaluate();
    }

    boolean run(String command) {
        // The returned value is true where a jump was taken and false otherwise, as the sequence
        // and conditional tests show.
        return new CommandNode(command, StoryNode.NodeType.command, 0).advance();
    }

    /** Replays recorded decisions, as after a restart. */
    void replay(Integer... decisions) {
        app.game.GameState.load();
        // With updating set, a random command takes its roll from these decisions instead of
        // rolling; replay(30) gives a roll of 30.
        app.game.GameState.instance.decisions = new ArrayList<>(Arrays.asList(decisions));
        app.game.GameState.instance.updating = true;
    }

    @Test
    public void conditionsCompareItemsAndNumbers() {
        // With money at 2, the three inclusive comparisons hold and the three strict ones fail.
        story.setItem("money", 2);
        assertTrue(holds("money <= 2"));
        assertTrue(holds("money >= 2"));
        assertFalse(holds("money < 2"));
        assertFalse(holds("money > 2"));
        assertTrue(holds("money == 2"));
        assertFalse(holds("money != 2"));
        // A number may stand on the left of the comparison as well as on the right.
        assertTrue(holds("1 < money"));
        // A bare name holds from 1 on; an unknown item counts 0; names ignore case.
        assertTrue(holds("MONEY"));
        // An item never set counts 0, so the bare name fails.
        assertFalse(holds("tickets"));
        // Any other form is false.
        assertFalse(holds("money money"));
    }

    @Test
    public void orIsLooserThanAnd() {
        story.setItem("a", 1);
        // With a=1 and b=c=0 this reads a || (b && c), which is true; if || bound tighter, (a ||
        // b) && c would be false.
        assertTrue(holds("a || b && c"));
        // b || (a && c) is 0 || (1 && 0), which is false.
        assertFalse(holds("b || a && c"));
        assertTrue(holds("b || a && a"));
    }

    @Test
    public void itemCommandsSetAddAndFloorAtZero() {
        // "==" sets the value, "++" adds and "--" subtracts; a missing amount means 1.
        run("== money 3");
        assertEquals(3, story.getItem("money"));
        run("++ money 2");
        assertEquals(5, story.getItem("money"));
        // 5 - 9 would be -4, but the item stops at 0.
        run("-- money 9");
        assertEquals(0, story.getItem("money"));
        run("++ money");
        run("++ money");
        assertEquals(1, story.getItem("money"));
        run("-- money");
        assertEquals(0, story.getItem("money"));
    }

    @Test
    public void randomPicksByCumulativeWeightsAndRecordsTheRoll() {
        replay(30);
        // Weights add up: rolls 1 to 30 take the first branch, 31 to 100 the second, so 30 and 31
        // fall on either side of the edge.
        run("|| 30% ++ a 1 || 70% ++ b 1 ||");
        assertEquals(1, story.getItem("a"));
        replay(31);
        run("|| 30% ++ a 1 || 70% ++ b 1 ||");
        assertEquals(1, story.getItem("b"));
        // Weights below 100 leave high rolls without a branch.
        replay(95);
        // 30 + 50 covers rolls up to 80, so 95 runs no branch, and a and b keep the 1 set by the
        // two runs above.
        run("|| 30% ++ a 1 || 50% ++ b 1 ||");
        assertEquals(Arrays.asList(1, 1), Arrays.asList(story.getItem("a"), story.getItem("b")));

        // Reloaded without replay, the command rolls for itself and stores the roll as the first
        // decision.
        app.game.GameState.load();
        run("|| 50% ++ c 1 || 50% ++ d 1 ||");
        assertEquals(1, story.getItem("c") + story.getItem("d"));
        int roll = app.game.GameState.instance.decisions.get(0);
        assertTrue(roll >= 1 && roll <= 100);
        // A live roll of 50 or less takes the first 50% branch.
        assertEquals(roll <= 50 ? 1 : 0, story.getItem("c"));
    }

    @Test
    public void aSequenceStopsAtAJump() {
        replay();
        // Steps run in order until ">> 3", which sets pendingPoint to 3; the "++ b 1" after it is
        // skipped and true is returned.
        assertTrue(run("&& ++ a 1 && >> 3 && ++ b 1 &&"));
        assertEquals(1, story.getItem("a"));
        assertEquals(0, story.getItem("b"));
        assertEquals(3, story.pendingPoint);
        // With no jump every step runs and false is returned.
        assertFalse(run("&& ++ c 1 && ++ d 1 &&"));
        assertEquals(1, story.getItem("d"));
    }

    @Test
    public void aConditionRunsItsElseBranchWhenFalse() {
        // Form "??condition?? then :: else"; a is 0, so only the else branch runs and y becomes 1.
        run("??a > 0?? ++ x 1 :: ++ y 1");
        assertEquals(Arrays.asList(0, 1), Arrays.asList(story.getItem("x"), story.getItem("y")));
        story.setItem("a", 1);
        run("??a > 0?? ++ x 1 :: ++ y 1");
        assertEquals(Arrays.asList(1, 1), Arrays.asList(story.getItem("x"), story.getItem("y")));
        story.setItem("a", 0);
        // No else branch and a false condition: nothing runs and false is returned.
        assertFalse(run("??a > 0?? >> block 2"));
        replay();
        // The "block N" form sets pendingBlock rather than pendingPoint.
        assertTrue(run("??a == 0?? >> block 2"));
        assertEquals(2, story.pendingBlock);
    }

    PointNode point(int block, String text) {
        // The enclosing block's number is what the demo limit checks; init() splits the text into
        // children.
        PointNode point = new PointNode(text, new BlockNode("", block, "Block"), 0);
        point.init();
        return point;
    }

    /**
     * Lists the children as "command" or "kind:phraseIndex"; the cast holds for buttons too, so
     * ButtonNode is a PhraseNode.
     */
    static String kinds(PointNode point) {
        StringBuilder kinds = new StringBuilder();
        for (StoryNode child : point.children)
            kinds.append(child instanceof CommandNode ? "command" : ((PhraseNode) child).kind + ":" + ((PhraseNode) child).phraseIndex).append(' ');
        return kinds.toString().trim();
    }

    @Test
    public void pointMarkersMakeWritersButtonsAndEndings() {
        PointNode point = point(0, "Hi\n++ a 1\n:: writer right\nOne\nTwo\n:: writer\nBye\n:: buttons\n[A] >> 1\n[B] >> 2");
        // Indices count phrases and commands but not markers: Hi 0, command 1, One 2, Two 3, Bye
        // 4, and both buttons share 5.
        assertEquals("character:0 command writer:2 writer:3 character:4 button:5 button:5", kinds(point));
        // Child 2 is "One"; the bare ":: writer" returns the following lines to the character
        // kind.
        assertEquals(PhraseNode.Alignment.right, ((PhraseNode) point.children.get(2)).alignment);

        PointNode bad = point(0, "Oh\n:: end\nLost.\nReally lost.");
        // After ":: end" each line is an end phrase, and a newGameButtons row is added with the
        // next index, 3.
        assertEquals("character:0 end:1 end:2 newGameButtons:3", kinds(bad));
        assertFalse(((PhraseNode) bad.children.get(3)).happyEnd);
        // On ":: happy_end" the new-game row at child 1 carries happyEnd, unlike the plain end
        // above.
        assertTrue(((PhraseNode) point(0, ":: happy_end\nWon.").children.get(1)).happyEnd);
    }

    @Test
    public void buttonsFromBlock10OnAreTheDemoLimitUntilBoughtOrPassed() {
        String text = "Hi\n:: buttons\n[A] >> 1\n[B] >> 2";
        // In block 10 the buttons become a single unlockFullGame row; block 9 keeps both buttons.
        assertEquals("character:0 unlockFullGame:1", kinds(point(10, text)));
        assertEquals("character:0 button:1 button:1", kinds(point(9, text)));
        // A point past the first of block 10 already visited lifts the limit.
        app.game.GameState.instance.allPoints.add("10:0");
        assertEquals("character:0 unlockFullGame:1", kinds(point(10, text)));
        app.game.GameState.instance.allPoints.add("11:1");
        assertEquals("character:0 button:1 button:1", kinds(point(10, text)));
    }

    @Test
    public void buttonsTakeCaptionsFromBracketsAndShowWhenTheirConditionHolds() {
        // A button line may start with a ??condition??; the text before ">>" or "&&" is its
        // caption, with [brackets] marking the label.
        PointNode point = point(0, ":: buttons\n??money >= 1?? [Pay] && -- money 1 && >> 4 &&\n[Go] home [now] >> 2\nJust go >> 3\n[Stay] >> 1");
        ButtonNode pay = (ButtonNode) point.children.get(0);
        ButtonNode go = (ButtonNode) point.children.get(1);
        ButtonNode plain = (ButtonNode) point.children.get(2);
        for (StoryNode button : point.children)
            button.init();
        assertEquals("Pay", pay.label);
        // The label joins only the bracketed parts, "Go" and "now"; the caption keeps every word
        // with the brackets removed.
        assertEquals("Go now", go.label);
        assertEquals("Go home now", go.caption.trim());
        // With no brackets the label is the whole caption.
        assertEquals("Just go", plain.label.trim());
        // Availability is checked against the items at each call, so it turns true once money
        // reaches 1.
        assertFalse(pay.isAvailable());
        story.setItem("money", 1);
        assertTrue(pay.isAvailable());

        // Positions count only the buttons shown: up, center..., down; a lone one is normal.
        point.layoutButtons();
        assertEquals(Arrays.asList(ButtonNode.ButtonPosition.up, ButtonNode.ButtonPosition.center,
                ButtonNode.ButtonPosition.center, ButtonNode.ButtonPosition.down),
                Arrays.asList(pay.position, go.position, plain.position, ((ButtonNode) point.children.get(3)).position));
        PointNode lone = point(0, ":: buttons\n??money > 5?? [Pay] >> 4\n[Stay] >> 1");
        lone.children.get(0).init();
        lone.children.get(1).init();
        lone.layoutButtons();
        // Money is 0, so Pay is hidden and Stay, the only button shown, is normal.
        assertEquals(ButtonNode.ButtonPosition.normal, ((ButtonNode) lone.children.get(1)).position);
    }
}
