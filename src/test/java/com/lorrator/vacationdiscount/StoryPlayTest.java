/*
 * Drives MainActivity under Robolectric through the shown story and checks what the player sees.
 * Time passes through idle calls, replies are picked through choose, and the assertions read the
 * rows of the story list. Each test starts from startGame except the first, which builds the
 * activity itself to catch the splash before it hides. The resume test destroys the shared
 * controller's activity and starts a new one, so saved progress must outlive the activity. One
 * test follows a happy ending into MenuActivity and EndsOpenedActivity, building each from the
 * intent the previous screen started.
 */
package com.lorrator.vacationdiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** The story screen's jobs: start, play, endings, resume and the demo limit. */
public class StoryPlayTest extends GameTestBase {

    /**
     * Eleven replies taken in this order from the first point; after the last one the demo test
     * expects block 10's opening phrase, so removing or reordering one leaves the game elsewhere.
     */
    static final String[] TO_BLOCK_10 = { "Wow, tell me more!", "Do not send anything!", "Ask what the price includes.",
            "Ask for a written contract.", "Pack your bags!", "Look up the reviews.", "Just cover the number.",
            "Go back home.", "Eat a banana.", "Enjoy the beach.", "Call the real police." };

    @Test
    public void startShowsSplashThenToolbarAndFirstPhrase() {
        // Checked straight after setup, before any idle, while the launch image still covers the
        // screen and the toolbar is GONE.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLaunch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_actionbar).getVisibility());

        // After this idle the splash has gone and exactly one row is expected, so the second
        // phrase's delay must not have passed yet.
        idle(2600);
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewLaunch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_actionbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titleLayout).getVisibility());
        assertEquals(Arrays.asList("Hey! Are you there?"), rowTexts(activity));
    }

    @Test
    public void playShowsPhrasesWithDelaysAndRunsTheChosenCommands() {
        MainActivity activity = startGame();
        // Two idles bracket the second phrase's delay: one row after 2000, two after a further
        // 600.
        idle(2000);
        assertEquals(1, rowTexts(activity).size());
        idle(600);
        assertEquals(2, rowTexts(activity).size());
        // A tap on the list shows the next phrase at once.
        View list = activity.findViewById(R.id.listView);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share the same downTime and point, 5 px above the list's bottom, and are 50
        // ms apart, so the list reads them as one tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, list.getHeight() - 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, list.getHeight() - 5, 0));
        idle(600);
        assertEquals("Ten days at the sea for the price of a sandwich!", rowTexts(activity).get(2));

        // A sequence: an item, then a jump to point 1.
        choose(activity, "Sounds suspicious.");
        // Choosing removes every reply button, the one not taken included, while the chosen
        // caption stays on as a plain text row.
        assertNull(find(storyList(activity), Button.class, "Wow, tell me more!"));
        assertNotNull(find(storyList(activity), TextView.class, "Sounds suspicious."));
        waitForText(activity, "Suspicious? It has a smiley face on the banner!");
        choose(activity, "Fine, show me.", "Do not send anything!");
        // A block jump; the button's condition (suspicion >= 3) holds after the two items.
        waitForText(activity, "Twenty minutes later.");
        choose(activity, "Ask for their office address.", "That is a red flag.");
        // Block 2 rolls at random between two points.
        for (int i = 0; i < 100 && !rowTexts(activity).contains("He gave me free coffee! That is a good sign, right?")
                && !rowTexts(activity).contains("He gave me a free pen. It does not write."); i++)
            idle(250);
        List<String> rows = rowTexts(activity);
        assertTrue(rows.toString(), rows.contains("He gave me free coffee! That is a good sign, right?")
                || rows.contains("He gave me a free pen. It does not write."));
    }

    @Test
    public void badEndShowsTheGameOverRow() {
        MainActivity activity = startGame();
        choose(activity, "Wow, tell me more!", "Go for it!");
        waitForText(activity, "The sandwich would have been a better deal.");
        Button title = waitForButton(activity, "START A NEW GAME");
        // The ending title is the sibling buttonCongratulations on the same row as the new-game
        // button; only its form is fixed, two or more lines and all upper case, not its words.
        String text = ((Button) ((View) title.getParent()).findViewById(R.id.buttonCongratulations)).getText().toString();
        assertTrue(text, text.contains("\n") && text.equals(text.toUpperCase()));
        assertNotNull(find(storyList(activity), Button.class, "CHOOSE AN EPISODE"));
        assertNotNull(find(storyList(activity), Button.class, "CHANGE A REPLY"));
    }

    @Test
    public void happyEndShowsTheCountRecordsTheEndingAndAsksForARating() {
        MainActivity activity = startGame();
        choose(activity, "Wow, tell me more!", "Do not send anything!", "Let's just stay home.");
        // The count reads 1 of 10 because this is the first ending opened in this test's state.
        waitForButton(activity, "Happy ending! You have opened 1 of 10 endings");
        // The rating dialog is expected only after this 3000 ms idle; it is then closed with its
        // negative button before the menu is opened.
        idle(3000);
        AlertDialog rate = shownDialog();
        assertEquals("Rate the game", rate.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);

        // The menu counts the ending, and the endings list shows its text.
        tap(navigationButton(activity));
        // Robolectric only records the started intent, so the menu is built from it by hand; the
        // ending list below is reached the same way.
        Intent menuIntent = shadowOf(activity).getNextStartedActivity();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        View endsRow = menu.findViewById(R.id.list_item_ends_opened);
        // Matches the "1 of 10" on the ending's button: the ending stays recorded after the dialog
        // has closed.
        assertEquals("1/10", ((TextView) endsRow.findViewById(R.id.textViewDetails)).getText().toString());
        tap(endsRow);
        Intent endsIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(EndsOpenedActivity.class.getName(), endsIntent.getComponent().getClassName());
        EndsOpenedActivity ends = Robolectric.buildActivity(EndsOpenedActivity.class, endsIntent).setup().get();
        List<String> texts = rowTexts(ends);
        assertEquals("1. THE PHONE CALL", texts.get(0));
        assertTrue(texts.get(1), texts.get(1).startsWith("You and your friend stayed home"));
    }

    @Test
    public void aNewActivityReplaysToTheSavedPlace() {
        MainActivity activity = startGame();
        choose(activity, "Wow, tell me more!", "Do not send anything!");
        waitForButton(activity, "Let's just stay home.");
        List<String> before = rowTexts(activity);
        // Runs the activity through to destroy, so the next startGame makes a new one; equal rows
        // show the place was rebuilt from saved state, and the reply still works afterwards.
        controller.pause().stop().destroy();

        MainActivity again = startGame();
        assertEquals(before, rowTexts(again));
        choose(again, "Let's just stay home.");
        waitForText(again, "Stay home? With snacks and a movie?");
    }

    @Test
    public void theDemoEndsInBlock10AndTheUnpaidPurchaseIsNotCompleted() {
        MainActivity activity = startGame();
        choose(activity, TO_BLOCK_10);
        // The escaped quotes are part of the phrase text.
        waitForText(activity, "\"Congratulations! You won a free cruise!\"");
        Button unlock = waitForButton(activity, "FULL GAME WITHOUT ADS");
        // At block 10 the replies are replaced by the limit row, so a reply from that point's
        // choices must not appear.
        assertNotNull(find(storyList(activity), Button.class, "This is the end of the free part of the story"));
        assertNull(find(storyList(activity), Button.class, "Delete it right away."));

        tap(unlock);
        // No purchase is made in the test, so after the idle the dialog shown must be the failure
        // notice.
        idle(1000);
        AlertDialog alert = shownDialog();
        assertEquals("The purchase was not completed", shadowOf(alert).getTitle().toString());
    }
}
