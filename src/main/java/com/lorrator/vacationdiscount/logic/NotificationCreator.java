/*
 * Posts a reminder notification a day after scheduleNotifications, through an alarm that is
 * delivered back to this receiver. init must run first, because it keeps the context that
 * scheduling and cancelling need, and it creates the channel that O and later require. Scheduling
 * and cancelling both rebuild the same PendingIntent, so a new schedule replaces a pending alarm
 * and cancel finds it.
 */
package com.lorrator.vacationdiscount.logic;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.lorrator.vacationdiscount.MainActivity;
import com.lorrator.vacationdiscount.R;

/**
 * The reminder: scheduled a day after the player leaves the app, it tells that the story is
 * waiting and opens MainActivity when tapped. The alarm is delivered to this receiver, which posts
 * the notification.
 */
public class NotificationCreator extends BroadcastReceiver {

    static final String channelId = "reminder";
    static final int notificationId = 1;
    /**
     * One day in milliseconds, counted on the elapsed-realtime clock, which keeps running while
     * the device sleeps.
     */
    static final long delayMillis = AlarmManager.INTERVAL_DAY;

    static Context context;

    public static void init(Context newContext) {
        // The application context is kept instead of the one passed in, so the static field does
        // not hold on to an activity.
        context = newContext.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    GameApp.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static void scheduleNotifications() {
        // Before init there is no context, so the call does nothing.
        if (context == null)
            return;
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // The WAKEUP type wakes the device when the time comes. An alarm already set for an equal
        // PendingIntent is replaced, so repeated calls keep only the latest time.
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, reminderIntent());
    }

    public static void cancelNotifications() {
        if (context == null)
            return;
        context.getSystemService(AlarmManager.class).cancel(reminderIntent());
        // The same notificationId is used here, so a reminder that is already posted is removed
        // too.
        context.getSystemService(NotificationManager.class).cancel(notificationId);
    }

    static PendingIntent reminderIntent() {
        Intent intent = new Intent(context, NotificationCreator.class);
        // Request code 0 and the same explicit intent each time make every call match one
        // PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // The context given to the receiver is used, because the static one is set only by init.
        Intent open = new Intent(receiverContext, MainActivity.class);
        // NEW_TASK is needed to start an activity from outside one. CLEAR_TOP closes any
        // activities above an existing MainActivity.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(receiverContext, 0, open, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(receiverContext, channelId)
                : new Notification.Builder(receiverContext);
        Notification notification = builder
                .setSmallIcon(R.drawable.ic_menu_white)
                .setContentTitle(GameApp.getString(R.string.notification_title))
                .setContentText(GameApp.getString(R.string.notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        // The fixed id means a new reminder replaces an earlier one that is still shown.
        receiverContext.getSystemService(NotificationManager.class).notify(notificationId, notification);
    }
}
