/*
 * Tests the promo of another game, which remote config switches on. Before each test, remote
 * values enable the promo and supply its two texts, and preferences describe a Russian player with
 * 31 minutes in the game. JUnit runs GameTestBase's @Before before this one, so the values are
 * published after RemoteValues.clear.
 */
package com.lorrator.vacationdiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.RemoteValues;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The promo of the other game, switched on by remote config for Russian players. */
public class PromoTest extends GameTestBase {

    /**
     * All three remote values are set, with the language and the minutes stored in preferences,
     * before any test starts the game.
     */
    @Before
    public void russianPlayerOfHalfAnHour() {
        RemoteValues.publish("wave_of_fear_promo", true);
        RemoteValues.publish("wave_of_fear_promo_message", "Новая игра «Волна страха»!");
        RemoteValues.publish("wave_of_fear_promo_message_menu", "Волна страха");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language", "ru").putFloat("minutesInGame", 31).commit();
    }

    @Test
    public void thePromoDialogShowsOnce() {
        startGame();
        assertNotNull(find(shownDialog().getWindow().getDecorView(), TextView.class, "Новая игра «Волна страха»!"));
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // When no alert shows, the ternary yields null, so the failure reports the expected title
        // against null instead of the no-dialog message from shownDialog.
        assertEquals("Волна страха", ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : org.robolectric.Shadows.shadowOf(shownDialog()).getTitle().toString());
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        controller.pause().stop().destroy();

        // The latest dialog is cleared, so a null afterwards proves that the second launch showed
        // no alert.
        ShadowAlertDialog.reset();
        startGame();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    @Test
    public void theMenuRowShowsThePromoAndRemovesItself() {
        startGame();
        // Both startup dialogs, the promo and the one after it, are dismissed before the menu
        // opens.
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        ActivityController<MenuActivity> menu = openMenu();
        View promo = menu.get().findViewById(R.id.wof_promo_layout);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals("Волна страха", ((TextView) promo.findViewById(R.id.textViewWOFMessage)).getText().toString());
        tap(menu.get().findViewById(R.id.wof_promo_button));
        // The neutral answer of the promo's dialog removes the row from the menu.
        tapDialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(View.GONE, promo.getVisibility());
    }
}
