/*
 * Checks GameApp's static helpers under Robolectric: the input lock over time, the encoding of
 * decisions as comma-separated text, and the language picked from the device locale set by @Config
 * qualifiers.
 */
package com.lorrator.vacationdiscount.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrator.vacationdiscount.GameTestBase;
import com.lorrator.vacationdiscount.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The app-wide rules: the double-tap guard, the stored decisions and the chosen language. */
public class GameAppTest extends GameTestBase {

    @Test
    public void aTapTooSoonAfterTheLastAcceptedOneIsIgnored() {
        // Open at the start, locked after a 300 ms idle, open again after another 300 ms.
        assertFalse(GameApp.isInputLocked());
        idle(300);
        assertTrue(GameApp.isInputLocked());
        idle(300);
        assertFalse(GameApp.isInputLocked());
    }

    @Test
    public void decisionsRoundTripThroughTheirStoredText() {
        // Empty text gives an empty list, not a list holding 0.
        assertEquals(new ArrayList<Integer>(), GameApp.parseDecisions(""));
        assertEquals("", GameApp.encodeDecisions(new ArrayList<>()));
        ArrayList<Integer> decisions = new ArrayList<>(Arrays.asList(1, 0, 57));
        // Plain commas, no spaces and no trailing comma.
        assertEquals("1,0,57", GameApp.encodeDecisions(decisions));
        assertEquals(decisions, GameApp.parseDecisions("1,0,57"));
    }

    @Test
    @Config(qualifiers = "ru")
    public void theDevicesLanguageIsChosenFirstWhenTheGameHasIt() {
        // The "ru" qualifier makes Russian the device language, and the game offers it, so it is
        // chosen first.
        assertEquals("ru", GameApp.currentLanguage());
        assertEquals("Язык", GameApp.getString(R.string.language));
        // Switching to "en" changes both resource strings and strings looked up by key name.
        GameApp.setLanguage("en");
        assertEquals("en", GameApp.currentLanguage());
        assertEquals("Language", GameApp.getString(R.string.language));
        assertEquals("Game over", GameApp.getLocalizedString("game_over_title_0"));
    }

    @Test
    @Config(qualifiers = "de")
    public void otherwiseTheFirstLanguage() {
        // German is not offered, so the fallback is English.
        assertEquals("en", GameApp.currentLanguage());
        assertEquals("Language", GameApp.getString(R.string.language));
    }
}
