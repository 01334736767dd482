/*
 * Tests new game, choose episode and change reply, from the ending row and from the menu.
 * playToHappyEnd brings each test to block 1's happy ending through three choices, then dismisses
 * the rate dialog that shows a few seconds later. The tests confirm the offered dialogs, close any
 * interstitial that the rewind shows, and check the rows that remain.
 */
package com.lorrator.vacationdiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;


import java.util.Arrays;
import java.util.List;

/** New game, choose episode and change reply, from the ending row and from the menu. */
public class RewindTest extends GameTestBase {

    /** Plays to the happy ending of block 1 and answers the rate dialog. */
    MainActivity playToHappyEnd() {
        // Each caption is tapped as soon as it shows; the ending's button proves that the ending
        // was reached.
        MainActivity activity = startGame();
        choose(activity, "Wow, tell me more!", "Do not send anything!", "Let's just stay home.");
        waitForButton(activity, "START A NEW GAME");
        // Three seconds let the rate dialog show, and the negative answer closes it.
        idle(3000);
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        return activity;
    }

    @Test
    public void newGameFromTheEndingRowStartsOver() {
        MainActivity activity = playToHappyEnd();
        tap(waitForButton(activity, "START A NEW GAME"));
        assertEquals("NEW GAME", shadowOf(shownDialog()).getTitle().toString());
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Any ad is closed so that rowTexts reads the list and not text behind the ad.
        closeInterstitial();
        // After a new game only the opening row remains, and the first choice comes back.
        assertEquals(Arrays.asList("Hey! Are you there?"), rowTexts(activity));
        waitForButton(activity, "Wow, tell me more!");
    }

    @Test
    public void newGameFromTheMenuStartsOverAndClosesTheMenu() {
        MainActivity activity = playToHappyEnd();
        ActivityController<MenuActivity> menu = openMenu();
        tap(menu.get().findViewById(R.id.list_item_rewind));
        tapInDialog("START A NEW GAME");
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        // backToGame asserts that the menu finished on its own before the story screen resumes.
        backToGame(menu);
        closeInterstitial();
        assertEquals(Arrays.asList("Hey! Are you there?"), rowTexts(activity));
    }

    @Test
    public void chooseEpisodeOffersVisitedEpisodesAndAsksFirst() {
        MainActivity activity = playToHappyEnd();
        tap(waitForButton(activity, "CHOOSE AN EPISODE"));
        ListView episodes = shownDialog().getListView();
        // Two episodes were visited on the way to the ending, so the list has two items and index
        // 1 is the second.
        assertEquals(2, episodes.getAdapter().getCount());
        assertEquals("2.\tThe Phone Call", episodes.getAdapter().getItem(1).toString());

        // "No" goes back to the list; "Yes" replays the story to the episode's start.
        shadowOf(shownDialog()).clickOnItem(1);
        idle(600);
        assertEquals("Start the story again from the episode \"2. The Phone Call\"?", shadowOf(shownDialog()).getMessage().toString());
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(shownDialog()).clickOnItem(1);
        idle(600);
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        closeInterstitial();
        List<String> rows = rowTexts(activity);
        // The last row is the second episode's opening line, so the story stops at the episode's
        // start.
        assertEquals("Twenty minutes later.", rows.get(rows.size() - 1));
        waitForButton(activity, "Let's just stay home.");
        // No ending button means the story is back before its end.
        assertNull(find(storyList(activity), Button.class, "START A NEW GAME"));
    }

    @Test
    public void chooseEpisodeFromTheMenu() {
        MainActivity activity = playToHappyEnd();
        ActivityController<MenuActivity> menu = openMenu();
        tap(menu.get().findViewById(R.id.list_item_rewind));
        tapInDialog("CHOOSE AN EPISODE");
        // Item 0 is the first episode, so confirming it leaves only the opening row, as a new game
        // does.
        shadowOf(shownDialog()).clickOnItem(0);
        idle(600);
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        backToGame(menu);
        closeInterstitial();
        assertEquals(Arrays.asList("Hey! Are you there?"), rowTexts(activity));
    }

    @Test
    public void changeReplyReopensTheChoiceOfThatReply() {
        MainActivity activity = playToHappyEnd();
        // The reply's own button opens its swipe item; a tap on the item rewinds to that reply.
        // Both taps go to the same row before the list lays out again and recycles its views.
        ViewGroup row = (ViewGroup) find(storyList(activity), TextView.class, "Do not send anything!").getParent();
        assertTrue(row.findViewById(R.id.rewindButton).performClick());
        // Moving only the clock lets the tap guard's interval pass without running the looper, so
        // the list does not lay out again before the second tap.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        TextView item = (TextView) row.getChildAt(row.getChildCount() - 1);
        assertEquals("↺ Rewind", item.getText().toString());
        tap(item);
        closeInterstitial();
        List<String> rows = rowTexts(activity);
        // Rows 4 and 5 keep the earlier choice and the text that followed it.
        assertEquals(Arrays.asList("Wow, tell me more!", "It is the \"Paradise Plus\" travel agency."), rows.subList(3, 5));
        // The story ends at the reopened choice, with both replies offered again.
        assertEquals(Arrays.asList("Do not send anything!", "Go for it!"), rows.subList(rows.size() - 2, rows.size()));
        choose(activity, "Go for it!");
        // Choosing the other reply leads to the other branch's text.
        waitForText(activity, "The sandwich would have been a better deal.");
    }

    @Test
    public void changeReplyInTheMenuTellsHow() {
        playToHappyEnd();
        ActivityController<MenuActivity> menu = openMenu();
        tap(menu.get().findViewById(R.id.list_item_rewind));
        tapInDialog("CHANGE A REPLY");
        // The change-reply dialog only explains how, showing the change_reply_message string.
        assertNotNull(find(shownDialog().getWindow().getDecorView(), TextView.class,
                menu.get().getString(R.string.change_reply_message)));
    }
}
