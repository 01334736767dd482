/*
 * Tests the rows of MenuActivity opened over a running story. openMenuOverGame starts the game and
 * opens the menu, then stores it in the menu field that toggle and the assertions read. Switch
 * rows are checked through the widget's checked state, through the default SharedPreferences keys
 * and through the SoundManager statics, which getStatic reads by reflection. Rows that leave the
 * app are checked only by the intent the menu started. The purchase rows are checked by the dialog
 * they show, since OwnedProducts is cleared before every test.
 */
package com.lorrator.vacationdiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Arrays;

/** The menu's rows. */
public class MenuTest extends GameTestBase {

    /**
     * Set by openMenuOverGame or by the test itself; toggle and the preference reads dereference
     * it, so it must be set first.
     */
    MenuActivity menu;

    MenuActivity openMenuOverGame() {
        startGame();
        return menu = openMenu().get();
    }

    /** Taps the row's switch, which toggles it. */
    void toggle(int row) {
        // The switch is looked up inside the given row, since each row reuses the same
        // switchButton id.
        SwitchCompat button = menu.findViewById(row).findViewById(R.id.switchButton);
        boolean checked = button.isChecked();
        button.performClick();
        // The assertion fails when the click does not flip the switch, for example when the click
        // is ignored.
        assertEquals(!checked, button.isChecked());
        // The pause lets the double-tap guard's interval pass before the next tap.
        idle(600);
    }

    @Test
    public void musicSwitchPersistsAndStopsTheMusic() throws Exception {
        openMenuOverGame();
        // The same player object is checked before and after each toggle, so isPlaying shows that
        // the switch paused or resumed it rather than replacing it.
        MediaPlayer music = (MediaPlayer) getStatic("app.game.SoundManager", "musicPlayer");
        assertTrue(music.isPlaying());
        toggle(R.id.list_item_switch_music);
        assertFalse(music.isPlaying());
        // The default of true means the assertion passes only if the key was stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("musicOn", true));
        toggle(R.id.list_item_switch_music);
        assertTrue(music.isPlaying());
    }

    @Test
    public void soundSwitchPersistsAndSilencesTaps() throws Exception {
        openMenuOverGame();
        toggle(R.id.list_item_switch_sound);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("soundOn", true));
        ShadowSoundPool sounds = shadowOf((SoundPool) getStatic("app.game.SoundManager", "soundPool"));
        // Sounds played while the menu opened are cleared, so wasResourcePlayed reflects only the
        // next tap.
        sounds.clearPlayed();
        tap(menu.findViewById(R.id.list_item_rewind));
        assertFalse(sounds.wasResourcePlayed(R.raw.menu_tap));
        tapInDialog("START A NEW GAME");
        // The negative button closes the confirmation without restarting, so the story stays and
        // the rewind row can be tapped again.
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        toggle(R.id.list_item_switch_sound);
        tap(menu.findViewById(R.id.list_item_rewind));
        assertTrue(sounds.wasResourcePlayed(R.raw.menu_tap));
    }

    @Test
    public void languageSwitchReloadsTheStoryInRussian() {
        startGame();
        ActivityController<MenuActivity> menuController = openMenu();
        menu = menuController.get();
        // The row's detail text names the current language.
        assertEquals("English", ((TextView) menu.findViewById(R.id.list_item_lang).findViewById(R.id.textViewDetails)).getText().toString());
        tap(menu.findViewById(R.id.list_item_lang));
        tapInDialog("РУССКИЙ");
        backToGame(menuController);
        // The result is not asserted; the call only clears an ad that could cover the list.
        closeInterstitial();
        assertEquals(Arrays.asList("Привет! Ты тут?"), rowTexts(controller.get()));
        // The story screen, created before the switch, follows it: the reply's swipe item and the
        // dialogs that it shows are Russian too.
        MainActivity activity = controller.get();
        choose(activity, "Ого, рассказывай!", "Давай, действуй!");
        // The reply's parent is its row, and tapping the row's rewind button adds the swipe item
        // as the row's last child.
        ViewGroup row = (ViewGroup) find(storyList(activity), TextView.class, "Давай, действуй!").getParent();
        assertTrue(row.findViewById(R.id.rewindButton).performClick());
        assertEquals("↺ Перемотать", ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString());
        tap(waitForButton(activity, "НАЧАТЬ НОВУЮ ИГРУ"));
        assertEquals("Начать историю с самого начала?", shadowOf(shownDialog()).getMessage().toString());
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        menu = openMenu().get();
        // A menu opened after the switch shows its labels in Russian.
        assertEquals("Музыка", ((TextView) menu.findViewById(R.id.list_item_switch_music).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void endingsRowAlertsWhileNoEndingIsOpen() {
        openMenuOverGame();
        View row = menu.findViewById(R.id.list_item_ends_opened);
        // The detail reads opened endings over the total: no ending has been reached yet, so it
        // shows 0 of 10.
        assertEquals("0/10", ((TextView) row.findViewById(R.id.textViewDetails)).getText().toString());
        tap(row);
        assertEquals("No endings yet", shadowOf(shownDialog()).getTitle().toString());
        // No next started activity shows that the tap only alerted and opened no screen.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void shareRateAndLinksStartOutsideApps() {
        openMenuOverGame();
        tap(menu.findViewById(R.id.list_item_share));
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text starts with the download_the_game string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(menu.getString(R.string.download_the_game)));

        tap(menu.findViewById(R.id.list_item_rate));
        assertEquals("market://details?id=com.lorrator.vacationdiscount", shadowOf(menu).getNextStartedActivity().getDataString());

        tap(menu.findViewById(R.id.list_item_policy));
        assertEquals("https://policy.example/privacy-policy", shadowOf(menu).getNextStartedActivity().getDataString());
        tap(menu.findViewById(R.id.list_item_conditions));
        assertEquals("https://policy.example/terms-and-conditions", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void disableAdsAndRestoreAnswerUnpaid() {
        openMenuOverGame();
        View disableAds = menu.findViewById(R.id.list_item_immortal);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.immortalLayout).getVisibility());
        assertEquals("FULL GAME WITHOUT ADS", ((TextView) disableAds.findViewById(R.id.textView)).getText().toString());
        tap(disableAds);
        // Nothing can complete the purchase under the test, so the row answers with this dialog.
        assertEquals("The purchase was not completed", shadowOf(shownDialog()).getTitle().toString());
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);

        tap(menu.findViewById(R.id.list_item_restore));
        assertEquals("No purchases found", shadowOf(shownDialog()).getTitle().toString());
    }
}
