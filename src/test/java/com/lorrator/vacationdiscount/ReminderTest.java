/*
 * Tests the reminder: pausing the story screen schedules an alarm one day ahead and resuming
 * cancels it. The alarm's saved intent is then sent by hand as the host would deliver it, and the
 * notification it produces is inspected.
 */
package com.lorrator.vacationdiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** The reminder: scheduled when the player leaves, cancelled when the player comes back. */
public class ReminderTest extends GameTestBase {

    @Test
    public void leavingSchedulesTheReminderAndComingBackCancelsIt() {
        MainActivity activity = startGame();
        ShadowAlarmManager alarms = shadowOf(activity.getApplicationContext().getSystemService(AlarmManager.class));
        // A freshly started, resumed screen has no alarm pending.
        assertNull(alarms.getNextScheduledAlarm());

        controller.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // INTERVAL_DAY is 86,400,000 ms, and no idle runs between pause and this check, so
        // Robolectric's clock still reads the scheduling time.
        assertEquals(SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, alarm.getTriggerAtMs());
        controller.resume();
        // Resuming cancels the pending alarm rather than replacing it.
        assertNull(alarms.getNextScheduledAlarm());

        // The host delivers the alarm to the receiver the manifest registers, which posts the
        // notification that opens the story.
        Intent delivered = shadowOf(alarm.operation).getSavedIntent();
        activity.sendBroadcast(delivered);
        // The short idle lets the receiver run and post its notification.
        idle(100);
        NotificationManager notifications = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("The story is waiting for you! Your friend has news about the trip.", shadowOf(shown).getContentText().toString());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
