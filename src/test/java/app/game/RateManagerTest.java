/*
 * Tests of when RateManager.showRateIfDue shows the rate prompt, based on the endings recorded in
 * GameState.instance. shownCount holds the stage reached, and it is saved.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrator.vacationdiscount.GameTestBase;

import org.junit.Before;
import org.junit.Test;

/** The rate prompt's stages. */
public class RateManagerTest extends GameTestBase {

    @Before
    public void freshPlayer() {
        // Each test starts from freshly loaded progress and prompt settings.
        GameState.load();
        RateManager.loadPrefs();
    }

    static void endings(int count) {
        // Replaces the list with count distinct happy endings.
        GameState.instance.endsOpened.clear();
        for (int i = 0; i < count; i++)
            GameState.instance.endsOpened.add("1:" + i);
    }

    @Test
    public void badEndingsPromptOnlyFromTheSecond() {
        GameState.instance.badEndsCount = 1;
        // When called with false, the number of bad endings decides: one does not prompt, but two
        // do.
        assertFalse(RateManager.showRateIfDue(false));
        GameState.instance.badEndsCount = 2;
        assertTrue(RateManager.showRateIfDue(false));
        assertEquals(1, RateManager.shownCount);
        // Stage 1 waits for a happy ending.
        assertFalse(RateManager.showRateIfDue(false));
        endings(1);
        assertTrue(RateManager.showRateIfDue(true));
    }

    @Test
    public void happyEndingsPromptAt1Then5Then10Endings() {
        endings(1);
        assertTrue(RateManager.showRateIfDue(true));
        // A happy ending from a fresh start moves shownCount straight to 2, not 1.
        assertEquals(2, RateManager.shownCount);
        endings(4);
        assertFalse(RateManager.showRateIfDue(true));
        endings(5);
        assertTrue(RateManager.showRateIfDue(true));
        endings(9);
        assertFalse(RateManager.showRateIfDue(true));
        endings(10);
        assertTrue(RateManager.showRateIfDue(true));
        // After the prompt at ten endings, the same count prompts no more.
        assertFalse(RateManager.showRateIfDue(true));
        // The stage is saved.
        RateManager.loadPrefs();
        assertEquals(4, RateManager.shownCount);
    }

    @Test
    public void neverAfterRatingOrDuringReplay() {
        endings(1);
        GameState.instance.updating = true;
        // Neither a replay nor an earlier rating lets the prompt show, even when an ending is due.
        assertFalse(RateManager.showRateIfDue(true));
        GameState.instance.updating = false;
        RateManager.isRated = true;
        assertFalse(RateManager.showRateIfDue(true));
    }
}
