/*
 * Checks the ad behaviour of the story screen through the GameTestBase helpers. Each test starts
 * MainActivity with startGame, drives the story by tapping reply buttons, then inspects the
 * banner, the story list's layout rule and the shown dialogs. The purchase test plays the store's
 * part: it marks the product owned, then calls onProductPurchased on PurchaseManager.instance,
 * which GameTestBase replaces with a fresh object before every test.
 */
package com.lorrator.vacationdiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.anjlab.android.iab.v3.OwnedProducts;
import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.Test;

import java.util.Arrays;

import app.game.PurchaseManager;

/** The banner, the interstitial on a reset of the story, and the purchase that removes both. */
public class AdsTest extends GameTestBase {

    /**
     * RelativeLayout keeps its rules in an array indexed by verb, so this returns the id of the
     * view the list sits above, or 0 when that rule is not set.
     */
    static int ruleAbove(MainActivity activity) {
        View list = activity.findViewById(R.id.listView);
        return ((RelativeLayout.LayoutParams) list.getLayoutParams()).getRules()[RelativeLayout.ABOVE];
    }

    @Test
    public void theBannerShowsWithTheListPinnedAboveIt() {
        MainActivity activity = startGame();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // The list's ABOVE rule names the banner, so the last rows end above the ad instead of
        // under it.
        assertEquals(R.id.adView, ruleAbove(activity));
        // Leaving the screen for good stops the 30 s interstitial loads.
        controller.pause().stop().destroy();
        assertTrue(activity.refreshExecutor.isShutdown());
    }

    @Test
    public void anInterstitialShowsWhenTheStoryIsResetAndHoldsTheStory() {
        MainActivity activity = startGame();
        choose(activity, "Wow, tell me more!", "Go for it!");
        tap(waitForButton(activity, "START A NEW GAME"));
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Ten seconds of host time let the reset and the ad run, and the story stays at its first
        // row while the ad shows.
        idle(10000);
        assertEquals(Arrays.asList("Hey! Are you there?"), rowTexts(activity));
        // closeInterstitial returns false when no dialog shows or the latest is an AlertDialog, so
        // true proves a full-screen ad was up.
        assertTrue(closeInterstitial());
        idle(3000);
        assertEquals(2, rowTexts(activity).size());
    }

    @Test
    public void aPurchaseHidesTheAdsAndReloadsTheSavedPlace() {
        MainActivity activity = startGame();
        choose(activity, "Wow, tell me more!");
        waitForButton(activity, "Go for it!");

        // Test code plays the store's part: the product is owned and the store says so.
        OwnedProducts.markOwned("com.lorrator.vacationdiscount.immortal");
        PurchaseManager.instance.onProductPurchased("com.lorrator.vacationdiscount.immortal", new PurchaseInfo());
        idle(600);
        assertEquals("Thank you for your purchase!", shadowOf(shownDialog()).getTitle().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // 0 means the ABOVE rule was removed once the banner went invisible.
        assertEquals(0, ruleAbove(activity));
        // The story reloads at the saved place: every row up to the pending choice, whose two
        // reply buttons count as rows because Button is a TextView.
        assertEquals(Arrays.asList("Hey! Are you there?", "I just found an amazing vacation discount!",
                "Ten days at the sea for the price of a sandwich!", "Wow, tell me more!",
                "It is the \"Paradise Plus\" travel agency.",
                "All they need is my card number and the three little digits on the back.",
                "Do not send anything!", "Go for it!"), rowTexts(activity));
    }
}
