/*
 * Robolectric tests of GameDialogs. Alerts raised over the running story hold it back until every
 * one of them is closed. Alerts raised over the menu leave the story free once the player returns
 * to it.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.lorrator.vacationdiscount.GameTestBase;
import com.lorrator.vacationdiscount.MainActivity;
import com.lorrator.vacationdiscount.MenuActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Dialogs over the story hold it until the last of them closes. */
public class GameDialogsTest extends GameTestBase {

    @Test
    public void theStoryWaitsUntilTheLastDialogOverItCloses() {
        MainActivity activity = startGame();
        GameDialogs.showAlert("One", "first");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        GameDialogs.showAlert("Two", "second");
        // Even after a long idle, the story stays at its first row while both dialogs are open.
        idle(20000);
        assertEquals(1, rowTexts(activity).size());

        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        idle(20000);
        assertEquals(1, rowTexts(activity).size());
        // Closing the earlier dialog last is what releases the story, so the count of open dialogs
        // decides, not their order.
        tap(first.getButton(AlertDialog.BUTTON_NEGATIVE));
        idle(3000);
        assertEquals(2, rowTexts(activity).size());
    }

    @Test
    public void dialogsOverTheMenuLeaveTheStoryAlone() {
        MainActivity activity = startGame();
        ActivityController<MenuActivity> menu = openMenu();
        GameDialogs.showAlert("Menu", "over the menu");
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // The count is back to zero once the menu's own dialog closes.
        assertEquals(0, GameDialogs.dialogDepth);
        menu.get().finish();
        backToGame(menu);
        idle(3000);
        assertEquals(2, rowTexts(activity).size());
    }
}
