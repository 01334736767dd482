// START launcher: plays the game under Robolectric for a person at a terminal.
// It does the host's part and no more: builds MainActivity as the host would, lets the host's
// clock run, prints what the current screen shows (texts, and every tappable view with a number)
// and taps what the person picks. Run it with:
//     mvn -q test-compile && mvn -q exec:java@start
// (two runs: test-compile's android-res step passes input already piped into mvn to its own child
// process, so commands piped from a file go to the second run: ... exec:java@start < moves.txt).
// Commands: a number taps that entry, w waits until the screen changes (w N: N seconds),
// b is back, q quits (so does the end of input).
package com.lorrator.vacationdiscount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures())
            System.err.println(f.getTrace());
        System.out.flush();
        // Robolectric leaves a non-daemon main thread alive: without exit() exec:java never ends.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host: one session from the launch to q (or the end of input). */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w411dp-h891dp")  // a phone-sized screen
    public static class Session {
        static final int DAY_MS = 24 * 3600 * 1000;
        final List<ActivityController<? extends Activity>> stack = new ArrayList<>();  // top last
        final List<Runnable> taps = new ArrayList<>();  // the numbered entries of the last screen

        @Test
        public void play() throws Exception {
            // What a device has and Robolectric lacks: media info for the raw sounds. The duration
            // is longer than any session: Robolectric 4.18.1 posts two playback events for each
            // loop of a looping player (the music), so a 1 s sound doubles them every second.
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DAY_MS, 0));
            stack.add(Robolectric.buildActivity(MainActivity.class).setup());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            boolean echo = System.console() == null;  // not typed: show each command
            System.out.println("number = tap, w [N] = wait (N seconds), b = back, q = quit");
            idle(100);
            String shown = render();
            System.out.print(shown);
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (echo)
                    System.out.println("> " + line);
                if (line.equals("q"))
                    return;
                try {
                    if (line.equals("w"))
                        waitForChange(shown);
                    else if (line.matches("w +\\d{1,5}(\\.\\d+)?"))
                        idle((long) (Double.parseDouble(line.substring(1).trim()) * 1000));
                    else if (line.equals("b"))
                        back();
                    else if (line.matches("\\d{1,4}") && Integer.parseInt(line) >= 1 && Integer.parseInt(line) <= taps.size())
                        tap(taps.get(Integer.parseInt(line) - 1));
                    else if (!line.isEmpty())
                        System.out.println("? number = tap, w [N] = wait, b = back, q = quit");
                } catch (Throwable t) {
                    t.printStackTrace();  // the program threw: show it and go on
                }
                if (stack.isEmpty()) {
                    System.out.println("(the app has closed)");
                    return;
                }
                shown = render();  // a screen that cannot be shown ends the run with exit code 1
                System.out.print(shown);
            }
        }

        Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        /** Lets the host's clock run, then follows the activities that started or finished. */
        void idle(long millis) {
            for (long step; millis > 0 && !stack.isEmpty(); millis -= step) {
                step = Math.min(millis, 250);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                followActivities();
            }
        }

        void waitForChange(String before) {
            for (int ms = 0; !stack.isEmpty() && render().equals(before); ms += 250) {
                if (ms == 30000) {
                    System.out.println("(no change in 30 s)");
                    return;
                }
                idle(250);
            }
        }

        /** A person's tap, then a second of their time (the app ignores taps 500 ms apart). */
        void tap(Runnable action) {
            action.run();
            followActivities();
            idle(1000);
        }

        void back() {
            Dialog dialog = topDialog();
            if (dialog != null)
                dialog.onBackPressed();  // cancels it if it is cancelable
            else
                top().onBackPressed();
            followActivities();
            idle(1000);
        }

        /** Starts the app's activities the top one asked for, closes finished ones. */
        void followActivities() {
            for (boolean changed = true; changed && !stack.isEmpty(); ) {
                changed = false;
                Intent intent = shadowOf(top()).getNextStartedActivity();
                if (intent != null) {
                    changed = true;
                    Class<? extends Activity> cls = appActivity(intent.getComponent());
                    if (cls == null) {
                        System.out.print("(another app opens with this intent)\n" + describe(intent, "    "));
                        continue;
                    }
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    below.topActivityResumed(false).pause();
                    stack.add(Robolectric.buildActivity(cls, intent).setup());
                    below.stop();
                }
                for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                    if (!stack.get(i).get().isFinishing())
                        continue;
                    changed = true;
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    if (i == stack.size()) {  // it was on top: the one below comes back
                        gone.pause();
                        if (!stack.isEmpty())
                            stack.get(stack.size() - 1).restart().resume().topActivityResumed(true);
                        gone.stop();
                    }
                    gone.destroy();
                }
            }
        }

        /** The class of one of the app's own activities (declared in its manifest), else null. */
        Class<? extends Activity> appActivity(ComponentName component) {
            if (component == null || !component.getPackageName().equals(top().getPackageName()))
                return null;
            try {
                top().getPackageManager().getActivityInfo(component, 0);
                return Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                return null;
            }
        }

        static String describe(Intent intent, String indent) {
            StringBuilder s = new StringBuilder(indent + "action: " + intent.getAction() + "\n");
            if (intent.getData() != null)
                s.append(indent).append("data: ").append(intent.getData()).append("\n");
            if (intent.getType() != null)
                s.append(indent).append("type: ").append(intent.getType()).append("\n");
            if (intent.getComponent() != null)
                s.append(indent).append("component: ").append(intent.getComponent().flattenToShortString()).append("\n");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof Intent)
                        s.append(indent).append(key).append(":\n").append(describe((Intent) value, indent + "    "));
                    else
                        s.append(indent).append(key).append(": ").append(String.valueOf(value).replace("\n", "\\n")).append("\n");
                }
            }
            return s.toString();
        }

        /** The topmost showing dialog of the top activity, or null. */
        Dialog topDialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top()))
                    return d;
            }
            return null;
        }

        /** What the current screen shows; numbers its tappable views into taps. */
        String render() {
            taps.clear();
            Dialog dialog = topDialog();
            StringBuilder s = new StringBuilder("\n==== ");
            if (dialog != null)
                s.append("Dialog (").append(dialog.getClass().getSimpleName()).append(" over ")
                        .append(top().getClass().getSimpleName()).append(")");
            else
                s.append(top().getClass().getSimpleName());
            s.append(" ====\n");
            int length = s.length();
            walk(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), s, false);
            if (s.length() == length)
                s.append("    (nothing to read yet: w = wait)\n");
            return s.toString();
        }

        /** Texts in screen order; a tappable view is one numbered entry labelled with its texts. */
        void walk(View v, StringBuilder s, boolean insideTappable) {
            if (v.getVisibility() != View.VISIBLE)
                return;
            if (v.getParent() instanceof RecyclerView
                    && ((RecyclerView) v.getParent()).getChildAdapterPosition(v) == RecyclerView.NO_POSITION)
                return;  // a row on its way out
            if (v instanceof AdapterView && ((AdapterView<?>) v).getOnItemClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) v;
                for (int i = 0; i < list.getChildCount(); i++) {
                    View item = list.getChildAt(i);
                    int position = list.getFirstVisiblePosition() + i;
                    entry(s, texts(item), () -> list.performItemClick(item, position, list.getItemIdAtPosition(position)));
                }
                return;
            }
            boolean tappable = isTappable(v);
            if (tappable)
                entry(s, label(v), v::performClick);
            else if (v instanceof TextView && !insideTappable && ((TextView) v).getText().length() > 0)
                s.append("    ").append(oneLine(((TextView) v).getText())).append("\n");
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++)
                    walk(group.getChildAt(i), s, insideTappable || tappable);
            }
            if (v instanceof TableViewWithOnClick)  // the story list: a tap that no row's button takes
                entry(s, "tap the list (next phrase now)", v::performClick);
        }

        void entry(StringBuilder s, String label, Runnable action) {
            taps.add(action);
            s.append("[").append(taps.size()).append("] ").append(label).append("\n");
        }

        static boolean isTappable(View v) {
            if (!v.isEnabled())
                return false;
            return v.hasOnClickListeners() || (v.isClickable() && (v instanceof Button
                    || (v instanceof TextView && ((TextView) v).getText().length() > 0)));
        }

        String label(View v) {
            String text = v instanceof TextView ? oneLine(((TextView) v).getText()) : texts(v);
            if (v instanceof CompoundButton)
                text = (text.isEmpty() ? "switch" : text) + (((CompoundButton) v).isChecked() ? " [on]" : " [off]");
            if (!text.isEmpty() && v.getContentDescription() != null && !text.contentEquals(v.getContentDescription()))
                return text + " (" + v.getContentDescription() + ")";
            if (!text.isEmpty())
                return text;
            if (v instanceof ImageButton && v.getParent() instanceof Toolbar)
                return "(nav icon)";
            if (v.getContentDescription() != null)
                return "(" + v.getContentDescription() + ")";
            try {
                if (v.getId() != View.NO_ID)
                    return "(" + v.getResources().getResourceEntryName(v.getId()) + ")";
            } catch (Exception e) {
                // an id without a name: fall through to the class name
            }
            return "(" + v.getClass().getSimpleName() + ")";
        }

        /** The visible texts inside a view, joined; nested tappable views keep their own entries. */
        static String texts(View v) {
            List<String> parts = new ArrayList<>();
            collect(v, parts, true);
            return String.join(" | ", parts);
        }

        static void collect(View v, List<String> parts, boolean root) {
            if (v.getVisibility() != View.VISIBLE || (!root && isTappable(v)))
                return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0)
                parts.add(oneLine(((TextView) v).getText()));
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    collect(((ViewGroup) v).getChildAt(i), parts, false);
        }

        static String oneLine(CharSequence text) {
            return text.toString().trim().replace("\n", " / ");
        }
    }
}
