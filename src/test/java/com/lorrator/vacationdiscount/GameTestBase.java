package com.lorrator.vacationdiscount;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.OwnedProducts;
import com.google.firebase.remoteconfig.RemoteValues;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as the host does and resets the statics the program keeps between screens,
 * since every test shares one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected ActivityController<MainActivity> controller;

    @Before
    public void resetHost() throws Exception {
        // What a device has and Robolectric lacks: media info for the raw sounds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        OwnedProducts.clear();
        RemoteValues.clear();
        setStatic("com.lorrator.vacationdiscount.logic.GameApp", "tapped", false);
        setStatic("com.lorrator.vacationdiscount.logic.GameApp", "progressDialog", null);
        setStatic("com.lorrator.vacationdiscount.logic.NotificationCreator", "context", null);
        setStatic("app.game.PurchaseManager", "instance", newInstance("app.game.PurchaseManager"));
        setStatic("app.game.PurchaseManager", "readyListener", null);
        setStatic("app.game.GameState", "changeListener", null);
        setStatic("app.game.GameDialogs", "dialogDepth", 0);
        setStatic("app.game.GameDialogs", "waveOfFearPromoEnabled", false);
        setStatic("app.game.GameDialogs", "currentActivity", null);
        setStatic("app.game.SoundManager", "soundPool", null);
        setStatic("app.game.SoundManager", "musicPlayer", null);
        setStatic("story.GameState", "instance", null);
        setStatic("story.GameState", "autoPlay", false);
        setStatic("story.StoryNode", "handler", null);
        setStatic("story.StoryNode", "pending", null);
        setStatic("story.StoryNode", "nesting", 0);
        setStatic("story.Engine", "instance", null);
        setStatic("story.Engine", "typingListener", null);
    }

    static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object newInstance(String className) throws Exception {
        java.lang.reflect.Constructor<?> c = Class.forName(className).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** Builds MainActivity as the host does and lets the splash pass. */
    protected MainActivity startGame() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(2600);
        return controller.get();
    }

    /** The toolbar's navigation icon. */
    protected static View navigationButton(Activity activity) {
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation icon");
    }

    /** Opens the menu from the story screen's toolbar, as the host would. */
    protected ActivityController<MenuActivity> openMenu() {
        tap(navigationButton(controller.get()));
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause();
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, intent).setup();
        idle(600);
        return menu;
    }

    /** The screen on top has finished: the host destroys it and resumes the story screen. */
    protected void backToGame(ActivityController<? extends Activity> top) {
        assertTrue(top.get().isFinishing());
        top.pause().stop().destroy();
        controller.resume();
        idle(600);
    }

    /** Closes the full-screen ad placeholder when one shows. */
    protected static boolean closeInterstitial() {
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad == null || !ad.isShowing() || ad instanceof AlertDialog)
            return false;
        tap(find(ad.getWindow().getDecorView(), TextView.class, "Ad — tap to close"));
        return true;
    }

    /** Lets the host's clock run. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The story list laid out tall enough to hold every row. */
    protected static ViewGroup storyList(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /** Texts shown in the rows of the story list, in order. */
    protected static List<String> rowTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(storyList(activity), texts);
        return texts;
    }

    /** The last shown view of this type whose text is the given one, or null. */
    protected static <T extends TextView> T find(View root, Class<T> type, String text) {
        T found = null;
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (type.isInstance(root) && ((TextView) root).getText().toString().trim().equals(text))
            found = type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T child = find(group.getChildAt(i), type, text);
                if (child != null)
                    found = child;
            }
        }
        return found;
    }

    /** Lets the story run until a button with this caption shows in the list. */
    protected static Button waitForButton(Activity activity, String caption) {
        for (int i = 0; i < 400; i++) {
            Button button = find(storyList(activity), Button.class, caption);
            if (button != null)
                return button;
            idle(250);
        }
        throw new AssertionError("no button " + caption + " in " + rowTexts(activity));
    }

    /** Taps the story's button with this caption as soon as it shows. */
    protected static void choose(Activity activity, String... captions) {
        for (String caption : captions)
            tap(waitForButton(activity, caption));
    }

    /** Taps a view, then lets the double-tap guard's interval pass. */
    protected static void tap(View view) {
        assertTrue("not clickable: " + view, view.performClick());
        idle(600);
    }

    /** Lets the story run until a row shows this text. */
    protected static void waitForText(Activity activity, String text) {
        for (int i = 0; i < 400; i++) {
            if (find(storyList(activity), TextView.class, text) != null)
                return;
            idle(250);
        }
        throw new AssertionError("no row " + text + " in " + rowTexts(activity));
    }

    protected static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog shows", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Taps a text button of the shown dialog's own body (the custom views of GameDialogs). */
    protected static void tapInDialog(String text) {
        TextView view = find(shownDialog().getWindow().getDecorView(), TextView.class, text);
        assertNotNull("no " + text + " in the dialog", view);
        tap(view);
    }

    protected static void tapDialogButton(int which) {
        tap(shownDialog().getButton(which));
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0)
                texts.add(text.toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectTexts(group.getChildAt(i), texts);
        }
    }
}
