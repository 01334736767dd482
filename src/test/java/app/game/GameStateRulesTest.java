/*
 * Tests of app.game.GameState that write a saved game straight into shared preferences and then
 * reload it. While updating is true, the store hands out recorded decisions for replay, and
 * reaching the saved place ends the replay.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.lorrator.vacationdiscount.GameTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The progress store: replay of recorded decisions up to the saved place, and its rollback. */
public class GameStateRulesTest extends GameTestBase {

    /** A saved game: decisions and the place reached. */
    static void saved(String decisions, int block, int point, int phrase) {
        // Writes the same keys the store reads, then load rebuilds GameState.instance from them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("indexDecisionArray", decisions).putInt("indexLastBlock", block)
                .putInt("indexLastPoint", point).putInt("indexLastPhrase", phrase).commit();
        GameState.load();
    }

    @Test
    public void replayHandsOutDecisionsUntilTheSavedPlaceThenDropsTheRest() {
        saved("1,0,2", 1, 0, 3);
        GameState state = GameState.instance;
        assertTrue(state.updating);
        // currentDecision gives the next recorded decision not yet replayed: 1 first, then 0 once
        // addDecision has taken the first.
        assertEquals(1, state.currentDecision());
        GameState.addDecision(1, true);
        GameState.updatePosition(0, 2, 2);
        assertEquals(0, state.currentDecision());
        GameState.addDecision(0, true);
        assertTrue(state.updating);

        // The saved place: the third decision was not replayed, so it is dropped and saved.
        GameState.updatePosition(1, 0, 3);
        // Reaching block 1, point 0, phrase 3 ends the replay. The unreplayed 2 is cut off, so
        // there is nothing left to hand out, hence -1.
        assertFalse(state.updating);
        assertEquals(Arrays.asList(1, 0), state.decisions);
        assertEquals(-1, state.currentDecision());
        GameState.load();
        // Reloading shows that the shortened list was also written back.
        assertEquals(Arrays.asList(1, 0), GameState.instance.decisions);
    }

    @Test
    public void theStartOfABlockIsReachedOncePastIt() {
        saved("1,0", 1, 0, 0);
        GameState.updatePosition(0, 2, 1);
        assertTrue(GameState.instance.updating);
        // The saved phrase 0 is never reported, yet phrase 1 of the same block and point ends the
        // replay. Phrase 1 in block 0 did not end it.
        GameState.updatePosition(1, 0, 1);
        assertFalse(GameState.instance.updating);
    }

    @Test
    public void afterTheReplayDecisionsAndPlacesAreRecorded() {
        saved("", 0, 0, 0);
        GameState state = GameState.instance;
        assertFalse(state.updating);
        GameState.addDecision(1, true);
        GameState.addDecision(57, false);
        // Outside a replay each decision is stored at once, joined by commas as "1,57".
        assertEquals("1,57", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("indexDecisionArray", null));
        // The second argument of addDecision sets buttonPressed, and the last call passed false.
        assertFalse(state.buttonPressed);

        // A new game keeps nothing of the decisions and starts block 0 over.
        GameState.setPosition(3, 1, 2, true);
        GameState.reset();
        GameState.load();
        assertEquals(Arrays.asList(), GameState.instance.decisions);
        // After reset and reload the place is block 0, point 0, phrase 0, even though a later
        // place was set just before.
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(GameState.instance.lastBlock, GameState.instance.lastPoint, GameState.instance.lastPhrase));
    }

    @Test
    public void endingsAreCountedOnceAndNotDuringReplay() {
        saved("1", 2, 0, 0);
        GameState.openEnd(1, 3);
        GameState.openBadEnd(0, 4);
        // During the replay, neither kind of ending is recorded.
        assertEquals(0, GameState.instance.endsOpened.size() + GameState.instance.badEndsCount);

        saved("", 0, 0, 0);
        GameState.openEnd(1, 3);
        GameState.openEnd(1, 3);
        GameState.openBadEnd(0, 4);
        GameState.openBadEnd(0, 4);
        GameState.load();
        // A repeated ending is listed once, while badEndsCount counts each call, so two calls give
        // 2.
        assertEquals(Arrays.asList("1:3"), GameState.instance.endsOpened);
        assertEquals(Arrays.asList("0:4"), GameState.instance.badEndsOpened);
        assertEquals(2, GameState.instance.badEndsCount);
    }

    @Test
    public void pointsPastTheFirstOfABlockCountForTheDemoLimit() {
        saved("", 0, 0, 0);
        GameState.addPoint(10, 0);
        GameState.addPoint(9, 3);
        // Point 0 of block 10 and point 3 of block 9 leave hasNoPointsFrom(10) true. Point 1 of
        // block 10 makes it false.
        assertTrue(GameState.instance.hasNoPointsFrom(10));
        GameState.addPoint(10, 1);
        assertFalse(GameState.instance.hasNoPointsFrom(10));
    }
}
